/*
 * Makes a set of RadioButtons that need not share a parent behave as one exclusive choice. Each
 * added button reports to this object. A change that does not come from check() makes that button
 * the only checked one and then notifies the listener, while check() itself changes buttons
 * without notifying.
 */
package cn.com.brilabex.wewatt.view;

import android.widget.CompoundButton;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

public class RadioGroup implements CompoundButton.OnCheckedChangeListener {

	private boolean mProtectFromCheckedChange = false;
	private List<RadioButton> mRadioButtons = new ArrayList<RadioButton>();
	private OnCheckedChangedListener mOnCheckedChangedListener = null;
	
	public final void setOnCheckedChangeListener (OnCheckedChangedListener listener){
		this.mOnCheckedChangedListener = listener;
	}
	
	public void addCheckBox (RadioButton radioButton){
		mRadioButtons.add(radioButton);
		radioButton.setOnCheckedChangeListener(this);
	}
	
	public void check (int id){
		for (RadioButton radio : mRadioButtons){
			// The flag is set around each setChecked so the callback it fires is ignored instead
			// of re-entering check.
			mProtectFromCheckedChange = true;
			if (radio.getId() == id){
				radio.setChecked(true);
			}
			else{
				radio.setChecked(false);
			}
			mProtectFromCheckedChange = false;
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (!mProtectFromCheckedChange){
			int checkedID = buttonView.getId();
			this.check(checkedID);
			if (mOnCheckedChangedListener != null)
				mOnCheckedChangedListener.onCheckedChanged(this, checkedID);
		}
	}
	
	public interface OnCheckedChangedListener {
		public void onCheckedChanged (RadioGroup group, int newCheckedID);
	}

}
