package com.dravizo.controller;

import com.dravizo.controller.mainactivity.listener.OLLActivityAdapter;
import com.dravizo.controller.mainactivity.listener.OLLActivityListener;
import com.dravizo.model.OLLModel;
import com.dravizo.model.SchoolInfoSubModel;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusGuideCategory;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusGuideTile;
import com.dravizo.utils.Utils;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

/**
 * This class is responsible for caching the main icons
 */
public class PermanentlyCachedImagesSubController extends AbstractSubController {
	
	
	private String imagesDirAbsPath;
	
	
	//Some state booleans
	private boolean updating; 
	private boolean needsOtherUpdate;
	private boolean changesOccurred;
	private boolean needCacheChangedNotification; //an image was requested while updating - notify once the update is done
	/**
	 * Listeners are registered before the first update starts, so a configuration, school or union
	 * change during that run is queued as another run rather than lost.
	 */
	private boolean killed;
	
	public PermanentlyCachedImagesSubController(OLLController controller, OLLModel ollModel) {
		super(controller, ollModel);
		
		this.updating = false;
		this.needsOtherUpdate = false;
		this.changesOccurred = false;
		this.needCacheChangedNotification = false;
		this.killed = false;
		
		this.model.addOLLModelListener(modelListener);
		
		this.activityListener = new OLLActivityAdapter() {
			@Override
			public void activityForegroundStatusChanged(boolean isInForeground) {
				// Returning to the foreground refreshes the cache in case images changed while the
				// app was away.
				if(isInForeground){
					startCacheUpdate();
				}
			}
		};
		this.controller.getMainActivity().addOLLActivityListener(activityListener);
		
		
		//start an update of the cache
		this.startCacheUpdate();
	}
	
	private void attemptCreateImagesDir(){
		try {
			File cacheDir = this.controller.getMainActivity().getCacheDir();
			File imagesDir = null;
			if(cacheDir != null && cacheDir.isDirectory()){
				imagesDir = new File(cacheDir.getAbsolutePath() + File.separator + "CustomTilesImages");
			}
			imagesDir.mkdirs();
			this.imagesDirAbsPath = (imagesDir != null && imagesDir.exists() && imagesDir.isDirectory())?imagesDir.getAbsolutePath():null;
			// Listeners are told the directory path may now differ, so they can re-query cached
			// URLs.
			this.model.notifyPermanentCachedImagesUpdated();
		}catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	private String getCachedFilePathForURL(String url){
		return this.imagesDirAbsPath + File.separator + Utils.stringToMD5(url);
	}
	
	/**
	 * run cache update
	 */
	private void performCacheUpdateRun(final School school, 
			final Store schoolMainUnion,
			final AppConfiguration config){
		// Returns without clearing updating. startCacheUpdate also checks killed, so no further
		// run starts.
		if(this.killed){
			return;
		}
		
		//if images dir hasn't been created yet - well lets try it
		if(this.imagesDirAbsPath == null){
			this.attemptCreateImagesDir();
			if(this.imagesDirAbsPath == null){
				//failed to create an images dir - stop here
				this.performCacheUpdateRunEnd();
				return;
			}
		}
		
		//collection of urls
		Set<String> urlsToCache = new TreeSet<String>();
		
		if(school != null && !Utils.isStringNullOrEmpty(school.logo_url)){
			urlsToCache.add(school.logo_url);
		}
		
		if(schoolMainUnion != null && !Utils.isStringNullOrEmpty(schoolMainUnion.logo_url)){
			urlsToCache.add(schoolMainUnion.logo_url);
		}
		
		// personalized_guide and each category's tiles are iterated without null checks, so both
		// must be non-null.
		for(CampusGuideCategory category : config.personalized_guide){
			for(CampusGuideTile tile : category.tiles){
				if(!Utils.isStringNullOrEmpty(tile.img_url)){
					urlsToCache.add(tile.img_url);
				}
			}
		}
		
		//perform cache update with the urls we need
		this.performCacheUpdateRun(urlsToCache);
		this.performCacheUpdateRunEnd();
		
	}
	
	
	/**
	 * Run cache update with urls
	 */
	private void performCacheUpdateRun(Set<String> urlsToCache){
		//MD5 urls
		Set<String> md5EncodedFileName = new TreeSet<String>();
		for(String url : urlsToCache){
			md5EncodedFileName.add(Utils.stringToMD5(url));
		}
		
		//get all the cached files
		File[] cachedFilesList = new File(this.imagesDirAbsPath).listFiles();

		// Stale files are removed before downloading. Only names equal to the MD5 of a URL still
		// wanted survive, so a URL dropped from the configuration loses its file on the next run.
		if(cachedFilesList != null){
			//delete all the cached files that we no longer need - because the name doesn't exist
			for(File cachedFile : cachedFilesList){
				if(!md5EncodedFileName.contains(cachedFile.getName())){
					//delete the file
					cachedFile.delete();
				}
			}
		}
		
		for(String url : urlsToCache){
			if(this.killed){
				return;
			}
			
			String cachedFilePath = this.getCachedFilePathForURL(url);
			File file = new File(cachedFilePath);
			// A file already present is kept as is. Because its name comes from the URL alone, new
			// content served at the same URL is not fetched again.
			if(!file.exists()){
				//download and cache the file - and change a change flag if it was successfully downloaded
				if(Utils.urlContentToFile(url, cachedFilePath) != null){
					this.changesOccurred = true;
				}
			}
		}
	}
	
	/**
	 * Synchronized with startCacheUpdate and getCachedImageUrl so the updating flag and the
	 * pending flags change together. A queued rerun takes precedence over notifying.
	 * changesOccurred is kept, so the notification comes when the last run ends.
	 */
	private synchronized void performCacheUpdateRunEnd() {
		this.updating = false; //so we can start a new run
		//see if we need another update cache
		if(this.needsOtherUpdate){
			this.needsOtherUpdate = false;
			this.startCacheUpdate();
		}else if(this.changesOccurred || this.needCacheChangedNotification){
			//There were changes - notify the model
			this.changesOccurred = false;
			this.needCacheChangedNotification = false;
			this.model.notifyPermanentCachedImagesUpdated();
		}
	}


	private synchronized void startCacheUpdate(){
		if(this.killed){
			return;
		}
		
		SchoolInfoSubModel infoModel = this.controller.getModel().getSchoolInfo();
		// Values are captured now. A queued rerun reads them again, so it always sees the latest
		// model state.
		final School school = infoModel.getSchool();
		final Store schoolMainUnion = infoModel.getSchoolMainUnion();
		final AppConfiguration appConfig = infoModel.getAppConfiguration();
		// No run is started and updating stays false. appConfigurationChanged starts one once a
		// configuration arrives.
		if(appConfig == null){
			//no app config ... nothing to cache right now
			return;
		}
		
		// At most one background run exists at a time. Requests that arrive during a run collapse
		// into a single rerun, started from performCacheUpdateRunEnd.
		if(this.updating){
			//if something already in motion - just say we'd like to run another time
			this.needsOtherUpdate = true;
		}else{
			//start an update run
			this.updating = true;
			this.controller.runTaskInBackground(new Runnable() {
				@Override
				public void run() {
					PermanentlyCachedImagesSubController.this.performCacheUpdateRun(school, schoolMainUnion, appConfig);
				}
			});
		}
		
	}
	
	
	
	/**
	 * Returns the URL of the cached image
	 * If URL not available empty string is returned
	 */
	public synchronized String getCachedImageUrl(String url){
		// While files may be deleted or half written, no path is returned. The caller is owed a
		// notification after the run so it can ask again.
		if(this.updating){
			//if updating - we won't return anything - but save to notify after finished updating
			this.needCacheChangedNotification = true;
			return "";
		}
		String cachedFilePath = this.getCachedFilePathForURL(url);
		if(new File(cachedFilePath).exists()){
			return "file://" + cachedFilePath;
		}
		//else nothing to return
		return "";
	}



	@Override
	void kill(boolean isSchoolIdChanged) {
		this.killed = true;
		this.model.removeOLLModelListener(modelListener);
		this.controller.getMainActivity().removeOLLActivityListener(this.activityListener);
	}
	
	private final OLLModelAdapter modelListener = new OLLModelAdapter() {
		@Override
		public void appConfigurationChanged() {
			PermanentlyCachedImagesSubController.this.startCacheUpdate();
		}
		
		@Override
		public void schoolChanged() {
			PermanentlyCachedImagesSubController.this.startCacheUpdate();
		}
		
		@Override
		public void schoolMainUnionChanged() {
			PermanentlyCachedImagesSubController.this.startCacheUpdate();
		}
		
	};
	
	private final OLLActivityListener activityListener;

}
