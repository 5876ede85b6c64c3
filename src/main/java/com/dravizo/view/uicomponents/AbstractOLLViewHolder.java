/*
 * Base view holder that caches the main view, its controller and the controller's main activity
 * for subclasses at construction. It inflates each row from the subclass's layout resource using
 * that activity's inflater.
 */
package com.dravizo.view.uicomponents;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.dravizo.androidutils.view.uicomponents.AbstractViewHolder;
import com.dravizo.controller.OLLController;
import com.dravizo.view.MainView;

public abstract class AbstractOLLViewHolder<T> extends AbstractViewHolder<MainView, T> {

	@NonNull
	protected final MainView mainView;
	@NonNull
	protected final OLLController controller;
	@NonNull
	protected final Activity activity;

	protected AbstractOLLViewHolder(@NonNull MainView _parent, ViewGroup _viewGroup) {
		super(_parent, _viewGroup);

		this.mainView = _parent;
		this.controller = this.mainView.getController();
		this.activity = this.controller.getMainActivity();
	}

	@Override
	@NonNull
	protected View inflateView(MainView _parent, ViewGroup viewGroup) {
		// attachToRoot is false, so the row is sized against viewGroup but is not added to it by
		// this call.
		return _parent.getController().getMainActivity().getLayoutInflater().inflate(this.getLayoutResId(), viewGroup, false);
	}

}
