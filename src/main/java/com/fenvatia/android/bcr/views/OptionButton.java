/*
 * Builds a vertical row that holds a button with a transparent background above a divider view 2
 * pixels tall. Calls for the id, the click listener and the text are forwarded to the inner
 * button, not to the container. The constructor for code use fixes the row width at 150 dp with
 * margins. The constructor used with XML attributes sizes everything to wrap its content and uses
 * a white divider.
 */
package com.fenvatia.android.bcr.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.telvanex.webview.R;

public class OptionButton extends LinearLayout{
	private Button mButton;
	private View mDivider;
	
	public OptionButton(Context context) {
        super(context);
        
        setOrientation(LinearLayout.VERTICAL);
        // 150 dp is scaled by the display density into pixels, so on a density-2 screen the row is
        // 300 px wide; the margins are raw pixels, not dp.
        LayoutParams p = new LayoutParams((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, context.getResources().getDisplayMetrics()), ViewGroup.LayoutParams.WRAP_CONTENT);
        p.setMargins(5, 10, 5, 10);
        setLayoutParams(p);
        
        mButton = new Button(context);
        mButton.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mButton.setBackgroundResource(android.R.color.transparent);
        
        mDivider = new View(context);
        // The height of 2 is in pixels, not dp.
        mDivider.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 2));
        mDivider.setBackgroundResource(R.raw.nightingale);
        
        // The order of these calls sets the stacking: the button comes first and the divider sits
        // below it.
        addView(mButton);
        addView(mDivider);
    }
	
	

    public OptionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        setOrientation(LinearLayout.VERTICAL);
        LayoutParams p = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(p);

        mButton = new Button(context);
        mButton.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mButton.setBackgroundResource(android.R.color.transparent);
        
        mDivider = new View(context);
        mDivider.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 2));
        mDivider.setBackgroundResource(android.R.color.white);
        
        addView(mButton);
        addView(mDivider);
    }

	/**
	 * Takes a View visibility constant; GONE also drops the divider's 2 pixels from the layout,
	 * while INVISIBLE keeps the space.
	 */
	public void setDivider(int visibility){
		mDivider.setVisibility(visibility);
	}
	
	/**
	 * The id goes only to the inner button, so findViewById with this id returns the Button, and
	 * this layout's own id stays unchanged.
	 */
	@Override
	public void setId(int id){
		mButton.setId(id);
	}
	
	/**
	 * The listener is attached to the inner button, so the view passed to it on a click is the
	 * Button, not this layout.
	 */
	@Override
	public void setOnClickListener(OnClickListener l){
		mButton.setOnClickListener(l);
	}
	
	/**
	 * Expects a string resource id, not a literal string.
	 */
	public void setText(int textId){
		mButton.setText(textId);
	}
}
