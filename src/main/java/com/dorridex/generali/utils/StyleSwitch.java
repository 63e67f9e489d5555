/*
 * A two-position switch drawn from four TextViews in an inflated layout. Tapping offOff shows
 * offOn and hides onOn, and tapping onOff does the reverse. Each tap also swaps which of the two
 * can be clicked, and both taps and setSwitch update the boolean returned as "true" or "false" by
 * getSwitchState. The listener set through setOnClickListener is called from dispatchTouchEvent on
 * every touch release before the child views get the event, so it runs before the tapped child's
 * handler changes the state.
 */
package com.dorridex.generali.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorridex.generali.R;

public class StyleSwitch extends RelativeLayout {

	public TextView offOnText;
	public TextView onOnText;
	public TextView onOffText;
	public TextView offOffText;
	private boolean switchState=false;
	private Context context;
	public View.OnClickListener clickListener;

	public StyleSwitch(Context context) {
		super(context);
		initViews(context);
	}

	public StyleSwitch(Context context, AttributeSet attr) {
		super(context, attr);
		initViews(context);
	}

	public StyleSwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	public void initViews(Context context) {
		this.context=context;     
		LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this view as the root adds the layout's views straight into this
		// RelativeLayout.
		View view = inflater.inflate(R.layout.template_switch_design, this);
		
		onOnText= (TextView)view.findViewById(R.id.onOn);
		onOffText= (TextView)view.findViewById(R.id.onOff);
		offOffText= (TextView)view.findViewById(R.id.offOff);
		offOnText= (TextView)view.findViewById(R.id.offOn);

		offOffText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				offOnText.setVisibility(TextView.VISIBLE);
				onOnText.setVisibility(TextView.GONE);
				// The tapped side is made unclickable and the other side clickable, so only a tap
				// on the opposite side changes the state.
				offOffText.setClickable(false);
				onOffText.setClickable(true);

				if(switchState==true){

					switchState=false;	
				}

			}
		});

		onOffText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				offOnText.setVisibility(TextView.GONE);
				onOnText.setVisibility(TextView.VISIBLE);
				offOffText.setClickable(true);
				onOffText.setClickable(false);

				if(switchState==false){
					
					switchState=true;	
				}

			}
		});
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
	    switch (ev.getAction()) {
	         case MotionEvent.ACTION_UP:

	           // This fires on any release over the switch, not only on a completed tap, and
	           // before the child click handler updates switchState.
	           if(clickListener != null){

	             clickListener.onClick(StyleSwitch.this);
	           }
	        }

	    return super.dispatchTouchEvent( ev );
	  }
	  
	public String getSwitchState(){

		return String.valueOf(switchState);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {

		// The listener is only stored for dispatchTouchEvent; View's own click handling is not
		// given it.
		this.clickListener=l;
	}
	public void setSwitch(String switchState){

		// Only the exact string "true" turns the switch on; any other string turns it off, and
		// null throws.
		if(switchState.equals("true")){

			this.switchState=true;

			offOnText.setVisibility(TextView.GONE);
			onOnText.setVisibility(TextView.VISIBLE);
			offOffText.setClickable(true);
			onOffText.setClickable(false);

		}else{

			this.switchState=false;

			offOnText.setVisibility(TextView.VISIBLE);
			onOnText.setVisibility(TextView.GONE);
			offOffText.setClickable(false);
			onOffText.setClickable(true);

		}
	}
}
