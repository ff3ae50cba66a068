package com.dormetro.reader.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class OtherGridView extends GridView{

	public OtherGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override  
	public void onMeasure(int widthMeasureSpec ,int heightMeasureSpec){  
		// Measure at full content height so the grid shows all rows inside a scrolling parent
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);  
	        
	    // The size is Integer.MAX_VALUE shifted right by two because a MeasureSpec keeps its mode
	    // in the top two bits, leaving 30 bits for the size.
	    super.onMeasure(widthMeasureSpec, expandSpec);  
	      
	 }  

}
