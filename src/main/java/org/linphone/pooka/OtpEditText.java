/*
 * Edit text for a four-character code that draws its own look. onDraw skips the base drawing and
 * paints one underline per box, with the matching character centered above it. Sizes are given in
 * dp and scaled to pixels once in init, which each constructor calls once. A click moves the
 * cursor to the end before any caller's listener runs.
 */
package org.linphone.pooka;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.View;

import com.pookaonline.pooka.R;

public class OtpEditText extends androidx.appcompat.widget.AppCompatEditText
{
	private View.OnClickListener clickListener;
	private float strokeWidth = 2;
	private float boxSpacing=24;
	private float boxCount=4;
	private int maxLength=4;
	private float textBottomMargin=8;
	private Paint linePaint;
	
	public OtpEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public OtpEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);
	}
	
	public OtpEditText(Context context)
	{
		super(context);
		init(context, null);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{		
		int availableWidth = getWidth() - getPaddingRight()-getPaddingLeft();
		float boxWidth;
		// Negative spacing makes gaps as wide as boxes: with 400 px available and 4 boxes, each
		// box is 400 / 7 ≈ 57 px. Otherwise, at density 2 the 48 px spacing leaves (400 − 3 × 48)
		// / 4 = 64 px per box, with lines starting at 0, 112, 224 and 336.
		if(boxSpacing<0)
			boxWidth = availableWidth / (boxCount * 2 - 1 ); 
		else
			boxWidth = (availableWidth - (boxSpacing * (boxCount - 1))) / boxCount;  
		int startX = getPaddingLeft();
		int bottom = getHeight() - getPaddingBottom();
		Editable text = getText();
		int textLength = text.length();
		float[] textWidths = new float[textLength];
		getPaint().getTextWidths(getText(), 0, textLength, textWidths);
		for (int i = 0; i < boxCount; i++)
		{
			canvas.drawLine(startX, bottom, startX+ boxWidth, bottom, linePaint);
			// Characters beyond the box count of four stay in the text but are never drawn, since
			// maxLength sets only the number of boxes.
			if (getText().length() > i)
			{
				float middle = startX + boxWidth/2;
				canvas.drawText(text, i, i+1, middle - textWidths[i] / 2, bottom - textBottomMargin, getPaint());
			}
			startX += boxSpacing<0 ? boxWidth * 2 : boxWidth + boxSpacing;
		}
	}	

	
	@Override
	public void setCustomSelectionActionModeCallback(ActionMode.Callback actionModeCallback)
	{
		throw new RuntimeException("setCustomSelectionActionModeCallback() not supported.");
	}
			
	@Override
	public void setOnClickListener(View.OnClickListener l)
	{
		clickListener = l;
	}
	
	private void init(Context context, AttributeSet attrs)
	{	
		float density = context.getResources().getDisplayMetrics().density;
		strokeWidth = density * strokeWidth;
		linePaint = new Paint(getPaint());
		linePaint.setStrokeWidth(strokeWidth);
		linePaint.setColor(getResources().getColor(R.color.primary_color));
		setBackgroundResource(0);
		boxSpacing = density * boxSpacing; 
		textBottomMargin = density * textBottomMargin;		
		boxCount = maxLength;		
		
		// Registered through super, so the override above, which only stores a caller's listener,
		// does not capture this one.
		super.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
	          setSelection(getText().length());	          
	          if (clickListener != null) {
	            clickListener.onClick(view);
	          }
			}
		});
	}	
}
