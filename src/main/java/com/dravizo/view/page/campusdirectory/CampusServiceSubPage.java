/*
 * Shows a campus service through the inherited store page by turning the service into a Store. The
 * public performGetStore override first resolves the CampusService: it uses the one given to the
 * constructor, or else fetches it by the current school's id and the stored service id. The
 * private overload then fetches the linked store when the service has a positive store_id, and
 * merges the result with createStoreWithService. When no school or no service is found, the
 * callback gets a tuple of a null store and a null response code.
 */
package com.dravizo.view.page.campusdirectory;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.CampusService;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.tuple.Tuple2;
import com.dravizo.view.MainView;
import com.dravizo.view.page.store.StoreHomeSubPage;

public class CampusServiceSubPage extends StoreHomeSubPage {

	private final int campusServiceId;
	private final CampusService campusService;
	
	public CampusServiceSubPage(MainView _mainView, int _campusServiceId) {
		// The parent receives 0 as its store id; this page supplies its store through the
		// performGetStore override instead.
		super(_mainView, 0);
		this.campusServiceId = _campusServiceId;
		// A null service means performGetStore must fetch it by campusServiceId before any store
		// can be built.
		this.campusService = null;
	}
	
	public CampusServiceSubPage(MainView _mainView, @NonNull CampusService _campusService) {
		super(_mainView, 0);
		this.campusServiceId = _campusService.id;
		this.campusService = _campusService;
	}

	@NonNull
	private Store createStoreWithService (@Nullable Store store, @NonNull CampusService campusService) {
		//without a store, use campus service id instead
		int storeId = (store == null ? campusService.id : store.id);
		
		//no store available, use campus service information for all fields
		if (store == null) {
			// With no linked store, every field of the new Store is copied from the campus
			// service, and the service id is used as the store id.
			return new Store(storeId, true, campusService.name, campusService.description, campusService.logo_url,
					Double.valueOf(campusService.latitude), Double.valueOf(campusService.longitude), campusService.location,
					campusService.room_info, campusService.address, campusService.phone, campusService.website, campusService.email);
		}
		else {
			//store exist, make it a "service" store
			store.isService = true;
			// The fetched store object is changed in place and returned, not copied.
			return store;
		}
		
	}

	private void performGetStore(@NonNull CampusService _campusService, @NonNull final CallbackNN<Tuple2<Store, Integer>> _callback) {
		// A store_id of 0 or less means the service has no linked store, so no request is made and
		// the response code in the tuple is null.
		if (_campusService.store_id > 0) {
			this.controller.getWebserviceAPISubController().getStore(_campusService.store_id, new GetRequestCallBack<Store>() {
				@Override
				protected void requestResult(@Nullable Store store, int responseCode, String failMessage) {
					// A failed store request gives a null store here, so the result falls back to
					// the service's own data; the response code is still passed along.
					_callback.result(new Tuple2<Store, Integer>(createStoreWithService(store, _campusService), responseCode));
				}
			});
		}
		else {
			_callback.result(new Tuple2<Store, Integer>(createStoreWithService(null, _campusService), null));
		}
	}

	@SuppressWarnings("null")
	@Override
	protected void performGetStore(@NonNull final CallbackNN<Tuple2<Store, Integer>> _callback) {
		if (campusService == null) {
			School school = this.controller.getModel().getSchoolInfo().getSchool();
			if (school == null) {
				// With no current school the service cannot be fetched, so the callback gets an
				// empty tuple.
				_callback.result(new Tuple2<Store, Integer>(null, null));
			}
			else {
				this.controller.getWebserviceAPISubController().getCampusService(school.id, this.campusServiceId, new GetRequestCallBack<CampusService> () {
					@Override
					protected void requestResult(CampusService fetchedCampusService) {
						if (fetchedCampusService == null) {
							_callback.result(new Tuple2<Store, Integer>(null, null));
							return;
						}
						performGetStore(fetchedCampusService, _callback);
					}
				});
			}
		}
		else {
			performGetStore(this.campusService, _callback);
		}
	}
	
}
