/*
 * Shows one term as a sectioned list of the user's curricula, advisors and courses for that term's
 * calendar. Each page of rows comes from three chained async steps: curricula and advisors from
 * the web service using the adapter's start and end, then courses from the schedule manager
 * filtered to the term's calendar id. A null result at any step ends the chain with null. Plain
 * strings in the list act as section headers and render as title-only rows. The title dropdown
 * swaps actualSemester for another entry of semestersList and refreshes, and row clicks open
 * curriculum details, a course page or the advisor action.
 */
package com.dravizo.view.page.schedule.subpage.calendars;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.studentlifemobileapi.resource.Advisor;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserCurriculum;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.campusdirectory.AdvisorsSubPage;
import com.dravizo.view.page.categories.CategorySelectionSubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourse.SchoolCourseSubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourselist.AbstractSchoolCourseListSubPage;
import com.dravizo.view.page.userprofile.userpage.CurriculumDetailsSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.ArrayList;
import java.util.List;

public class TermSubPage extends AbstractSubPage{

	@NonNull
	private final List<UserCalendar> semestersList;
	/**
	 * Not final: the title dropdown replaces it, and refreshQuery reads its id on each query, so
	 * later loads follow the chosen term.
	 */
	@NonNull
	private UserCalendar actualSemester;
	/**
	 * Holds mixed items: header strings, UserCurriculum, Advisor and SchoolCourse. It is created
	 * in initComponents before the first refreshUI call there.
	 */
	private AbstractFeedArrayAdapter<Object> listAdapter;

	public TermSubPage(MainView _container, @NonNull UserCalendar _semester, @NonNull List<UserCalendar> _semestersList) {
		super(_container);
		this.actualSemester = _semester;
		this.semestersList = _semestersList;
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CURRICULUM;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_term;
	}

	@Override
	protected void initComponents(View _rootView) {
		
		//list
		final PullToRefreshListViewContainer listViewContainer = (PullToRefreshListViewContainer) _rootView.findViewById(R.id.subpage_term_listview);

		this.listAdapter = new AbstractFeedArrayAdapter<Object>(this.controller.getMainActivity(), listViewContainer) {
			@Override
			public int getViewTypeCount() {
				// Two view types: 0 for header rows and 1 for every item row, matching
				// getItemViewType below.
				return 2;
			}

			@Override
			public int getItemViewType(int _position) {
				return this.getItemViewType(this.getItem(_position));
			}

			private int getItemViewType(Object _item) {
				// Anything that is not a curriculum, advisor or course counts as a header and gets
				// type 0.
				return TermSubPage.this.isItemTitleOnly(_item) ? 0 : 1;
			}

			@Override
			protected boolean ollIsEnabled(int _position) {
				Object item = this.getItem(_position);
				// Headers are disabled, and advisors are enabled only when both phone and email
				// are set.
				return TermSubPage.this.isItemClickable(item);
			}

			@Override
			protected View createView(final int _position, Object _object, ViewGroup _parent, View _convertView) {
				Object item = this.getItem(_position);
				String itemTitle = TermSubPage.this.getItemTitle(item);

				// Header rows use a title view holder and show the string itself through
				// getItemTitle's toString fallback.
				if (this.getItemViewType(item) == 0) {
					// if (title only)
					SimpleListElementDisplay.SimpleListTitleViewHolder titleViewHolder = OLLListElementDisplay.getTitleViewHolderForListAdapter(TermSubPage.this.controller, _convertView, _parent);
					titleViewHolder.titleTextView.setText(itemTitle);
					return titleViewHolder.rootView;
				}

				SimpleListElementDisplay.SLEDParams.Builder builder = new SimpleListElementDisplay.SLEDParams.Builder();
				if (item instanceof SchoolCourse) {
					// Courses get the shared course row styling; curricula and advisors get a very
					// big round row titled by getItemTitle.
					AbstractSchoolCourseListSubPage.setParamsWithSchoolCourse(builder, (SchoolCourse) item);
				}
				else {
					builder.setLayout(SimpleListElementDisplay.RowLayout.VERY_BIG_ROW_ROUND);
					builder.setTitle(itemTitle);
				}
				return OLLListElementDisplay.getViewForListAdapter(TermSubPage.this.controller, _convertView, _parent, builder);
			}

			@Override
			protected int getObjectId(Object _item) {
				// Ids come from getItemId. For example, a SchoolCourse with id 42 gets 42, and a
				// header gets its string's hashCode.
				return TermSubPage.this.getItemId(_item);
			}

			@Override
			protected void refreshQuery(final int _start, final int _end, final Runnable _startPost, final Runnable _endPost) {
				// Pages are loaded for the current term. The combined list, or null on any
				// failure, goes to queryResult with the same start and end.
				TermSubPage.this.getItemList(_start, _end, TermSubPage.this.actualSemester.id, new Callback<List<Object>>() {
					@Override
					public void result(@Nullable List<Object> _result) {
						queryResult(_start, _end, _startPost, _endPost, _result);
					}
				});
			}

		};

		listViewContainer.setAdapter(this.listAdapter);

		listViewContainer.getListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> _parent, View _view, int _position, long _id, OLLAUIActionListenerCallback _listenerCallback) {
				// Nothing happens when no item backs the clicked position.
				Object obj = listViewContainer.getListView().getItemAtPosition(_position);
				if (obj == null) {
					return;
				}
				TermSubPage.this.onItemClickImpl(obj, _listenerCallback);
			}
		});

		// set title drop down select
		CategorySelectionSubPage.setTitleDropDownClickListener(this.mainView, this, new OLLAOnClickListener(OLLAAppAction.PAGE_TITLE_CATEGORY_DROPDOWN){
			@Override
			public void onClickImpl(View _view, OLLAUIActionListenerCallback _listenerCallback) {
				// Builds a choice dialog with one entry for each term in semestersList, each
				// labelled with the term's name.
				AndroidUtils.OLLMultiChoiceDialogParams params = new AndroidUtils.OLLMultiChoiceDialogParams(TermSubPage.this.controller.getMainActivity(), 0);
				params.setTitle(R.string.select_term);
				for (final UserCalendar uc : TermSubPage.this.semestersList) {
					params.addChoice(OLLAAppAction.ROW_SELECTION).setName(uc.name).setRunnable(new Runnable() {
						@Override
						public void run() {
							// Picking a term swaps actualSemester and refreshes, which retitles
							// the page and reloads the list for the new calendar id.
							TermSubPage.this.actualSemester = uc;
							TermSubPage.this.refreshUI();
						}
					});
				}
				AndroidUtils.showMultiChoiceDialog(params);
			}
		});

		// refresh
		this.refreshUI();
	}

	@Override
	protected void refreshUIRun() {
		this.setTitleComponentText(this.actualSemester.name);
		// Rows from the previous term are cleared and the adapter notified before
		// refreshMostRecent, so old and new rows are not shown together.
		this.listAdapter.clear();
		this.listAdapter.notifyDataSetChanged();
		this.listAdapter.refreshMostRecent();
	}

	/*******************************************
	 *  Curricula, Advisors and Courses
	 ******************************************/

	private boolean isItemClickable(Object _item) {
		// section headers are never clickable

		if (_item instanceof UserCurriculum) {
			return true;
		}
		else if (_item instanceof Advisor) {
			Advisor advisor = (Advisor) _item;
			// An advisor row is clickable only when both phone and email are non-empty; with
			// either one missing it stays disabled.
			return (!Utils.isStringNullOrEmpty(advisor.phone) && !Utils.isStringNullOrEmpty(advisor.email));
		}
		else if (_item instanceof SchoolCourse) {
			return true;
		}
		return false;
	}

	/**
	 * Matches the type checks in isItemClickable and getItemId. getItemListCourses adds only
	 * headers and the three item types, so this negation selects headers.
	 */
	private boolean isItemTitleOnly(Object _item) {
		// SectionHeader
		return !((_item instanceof UserCurriculum)
				|| (_item instanceof Advisor)
				|| (_item instanceof SchoolCourse));
	}

	private int getItemId(@NonNull Object _item) {
		if (_item instanceof UserCurriculum) {
			UserCurriculum curric = (UserCurriculum) _item;
			// Curricula have no single numeric id here, so one is taken from the hashCode of their
			// fields joined into a string.
			return (curric.calendar_id + curric.name + curric.program_id + curric.faculty_name + curric.program_name + curric.degree_name + curric.academic_status + curric.year_of_study + curric.curriculum_type).hashCode();
		}
		else if (_item instanceof Advisor) {
			return ((Advisor) _item).id;
		}
		else if (_item instanceof SchoolCourse) {
			return ((SchoolCourse) _item).id;
		}
		// Headers are strings, so their id is the string's hashCode.
		return _item.hashCode();
	}

	private String getItemTitle(@NonNull Object _item) {
		// section headers are plain strings
		if (_item instanceof UserCurriculum) {
			// Curricula are titled by degree name, advisors by name and courses by course code.
			return ((UserCurriculum) _item).degree_name;
		}
		else if (_item instanceof Advisor) {
			return ((Advisor) _item).name;
		}
		else if (_item instanceof SchoolCourse) {
			return ((SchoolCourse) _item).course_code;
		}
		return _item.toString();
	}

	private void onItemClickImpl(Object _item, OLLAUIActionListenerCallback _listenerCallback) {
		// what to do when clicking on a row
		final int itemId;
		if (_item instanceof UserCurriculum) {
			UserCurriculum continueItem = (UserCurriculum) _item;
			// Curricula open the details page and complete the action without an item id, unlike
			// advisors and courses.
			this.openPage(new CurriculumDetailsSubPage(this.mainView, continueItem));
			_listenerCallback.onUIActionCompleted();
			return;
		}
		else if (_item instanceof Advisor) {
			Advisor advisor = (Advisor) _item;
			// Advisor handling is passed to AdvisorsSubPage.advisorClickedAction.
			AdvisorsSubPage.advisorClickedAction(this.controller, advisor);
			itemId = advisor.id;
		}
		else if (_item instanceof SchoolCourse) {
			SchoolCourse schoolCourse = (SchoolCourse) _item;
			this.openPage(new SchoolCourseSubPage(this.mainView, schoolCourse.id));
			itemId = schoolCourse.id;
		}
		else {
			// Header strings end here without calling the listener callback.
			return;
		}
		// Reports completion with the clicked advisor's or course's id.
		_listenerCallback.onUIActionCompleted(itemId);
	}


	/*******************************************
	 *  Async queries
	 ******************************************/

	private void getItemList(final int _start, final int _end, final int _calendarId, final Callback<List<Object>> _callback) {
		//We call all three functions to get an output to fill our adapter
		this.controller.getWebserviceAPISubController().getUserCurriculum(_start, _end, _calendarId, new GetRequestCallBack<ResourcesListResource<UserCurriculum>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<UserCurriculum> _result) {
				// A failed curricula request ends the chain and passes null on, so the adapter
				// gets no partial list.
				if (_result == null) {
					_callback.result(null);
					return;
				}
				TermSubPage.this.getItemListAdvisors(_start, _end, _calendarId, _result, _callback);
			}
		});
	}

	/**
	 * Second step: fetches advisors for the same range and term and carries the curricula result
	 * forward.
	 */
	private void getItemListAdvisors(final int _start, final int _end, final int _calendarId, @NonNull final ResourcesListResource<UserCurriculum> _userCurriculumListResult, final Callback<List<Object>> _callback) {
		this.controller.getWebserviceAPISubController().getAdvisors(_start, _end, _calendarId, new GetRequestCallBack<ResourcesListResource<Advisor>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<Advisor> _result) {
				if (_result == null) {
					_callback.result(null);
					return;
				}
				// Courses are requested only after both web results are non-null.
				TermSubPage.this.getItemListCourses(_calendarId, _userCurriculumListResult, _result, _callback);
			}
		});
	}

	/**
	 * Last step: merges both web results with courses from the schedule manager into one list in a
	 * fixed order of curricula, advisors, then courses. Each section appears only when non-empty
	 * and is preceded by its localized header string.
	 */
	private void getItemListCourses(final int _calendarId, @NonNull final ResourcesListResource<UserCurriculum> _userCurriculumListResult, @NonNull final ResourcesListResource<Advisor> _advisorListResult, final Callback<List<Object>> _callback) {
		this.controller.getScheduleManager().getSchoolCoursesList(new Callback<List<SchoolCourseInfo>>() {

			@Override
			public void result(@Nullable List<SchoolCourseInfo> _result) {
				if (_result == null) {
					_callback.result(null);
					return;
				}
				List<Object> list = new ArrayList<>();

				//Getting the curricula
				if (!_userCurriculumListResult.resourcesList.isEmpty()) {
					// For example, two curricula produce the header string followed by both
					// UserCurriculum items.
					list.add(TermSubPage.this.controller.getMainActivity().getString(R.string.curricula));
					list.addAll(_userCurriculumListResult.resourcesList);
				}

				//Getting the advisors
				if (!_advisorListResult.resourcesList.isEmpty()) {
					list.add(TermSubPage.this.controller.getMainActivity().getString(R.string.advisors));
					list.addAll(_advisorListResult.resourcesList);
				}

				//Getting the courses
				List<SchoolCourse> coursesList = new ArrayList<>();
				for (SchoolCourseInfo info : _result) {
					// Course entries missing a course or a calendar are skipped.
					if (info.course == null || info.calendar == null) {
						continue;
					}
					// Only courses whose calendar id equals the term's id are kept. This step
					// takes no start or end, so it reads the full course list.
					if (info.calendar.id == _calendarId) {
						// keep courses in this calendar
						coursesList.add(info.course);
					}
				}

				if (!coursesList.isEmpty()) {
					list.add(TermSubPage.this.controller.getMainActivity().getString(R.string.courses));
					list.addAll(coursesList);
				}

				// When all three sections are empty the callback gets an empty list, not the null
				// used for failures.
				_callback.result(list);
			}
		});

	}

}
