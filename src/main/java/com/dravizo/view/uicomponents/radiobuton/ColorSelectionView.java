package com.dravizo.view.uicomponents.radiobuton;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnRadioCheckListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;

/**
 * Row of radio buttons, one of each colour the user can give to a calendar (the categories colours).
 */
public class ColorSelectionView extends RadioGroup {
	
	private final int[] colors;
	private final int[] buttonIds;
	
	/**
	 * The selected colour, which may be none of the buttons' (a colour set on the server), null until one is selected
	 */
	@Nullable
	private Integer selectedColor = null;
	
	/**
	 * true while the selection is made by the code, not by the user
	 */
	private boolean selectingColor = false;
	
	public ColorSelectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOrientation(HORIZONTAL);
		
		this.colors = context.getResources().getIntArray(R.array.categories_colors);
		this.buttonIds = new int[this.colors.length];
		for (int i = 0; i < this.colors.length; i++) {
			AppCompatRadioButton button = new AppCompatRadioButton(context);
			this.buttonIds[i] = generateViewId();
			button.setId(this.buttonIds[i]);
			AndroidUtils.setAppCompatRadioButtonColors(button, this.colors[i], this.colors[i]);
			this.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		
		this.setOnCheckedChangeListener(new OLLAOnRadioCheckListener(OLLAAppAction.SELECT_COLOR) {
			
			@Override
			protected void onCheckedChangedImpl(RadioGroup group, int checkedId, OLLAUIActionListenerCallback callback) {
				for (int i = 0; i < ColorSelectionView.this.buttonIds.length; i++) {
					if (ColorSelectionView.this.buttonIds[i] == checkedId) {
						ColorSelectionView.this.selectedColor = ColorSelectionView.this.colors[i];
						if (!ColorSelectionView.this.selectingColor) {
							callback.onUIActionCompleted();
						}
					}
				}
			}
		});
	}
	
	/**
	 * @return the selected colour, or null if none was selected
	 */
	@Nullable
	public Integer getSelectedColor() {
		return this.selectedColor;
	}
	
	/**
	 * Selects the given colour, checking its button if it is one of the choices
	 */
	public void selectColor(@Nullable Integer color) {
		this.selectingColor = true;
		this.clearCheck();
		this.selectedColor = color;
		for (int i = 0; color != null && i < this.colors.length; i++) {
			if (this.colors[i] == color) {
				this.check(this.buttonIds[i]);
				break;
			}
		}
		this.selectingColor = false;
	}
	
	/**
	 * Selects the colour of the given index among the choices
	 */
	public void selectIndex(int index) {
		this.selectColor(this.colors.length == 0 ? null : this.colors[index % this.colors.length]);
	}
	
}
