/*
 * Menu button widget that inflates a layout into itself holding an icon, a title and a badge
 * TextView. On construction it applies the XML attributes text, imagenormal and textnormal. Public
 * setters then change the icon, title, colour and the badge's visibility, background, text and
 * layout position.
 */
package com.jh.menu.rebuild;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.common.test.R;

public class HomeButtonView extends FrameLayout {

	private TextView textView;

	private ImageView image;
	private View view;

	/**
	 * Badge view: its background picks red or yellow, its text shows an unread count.
	 */
	private TextView homebutton_point;

	/**
	 * All three constructors end in initView; the code-only constructor passes null attrs, so init
	 * falls back to attribute defaults.
	 */
	public HomeButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		LayoutInflater inflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as root attaches the layout as a child, and the returned view is this, so
		// the lookups search the button's own children.
		view = inflate.inflate(R.layout.mainmenu_item, this);
		image = (ImageView) view.findViewById(R.id.but_image);
		textView = (TextView) view.findViewById(R.id.but_title);
		homebutton_point = (TextView) view.findViewById(R.id.homebutton_point);
		// Must follow the lookups, because init's setters dereference image and textView.
		init(attrs);
	}

	public HomeButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	public HomeButtonView(Context context) {
		super(context);
		initView(context, null);
	}

	/**
	 * 
	 * Function:设置按钮图标资源
	 * 
	 * @param imagenormal
	 *            图标资源Id
	 */
	public void setImageResource(int imagenormal) {
		image.setImageResource(imagenormal);
	}

	/**
	 * 
	 * Function: 根据Drawable 设置图标
	 * 
	 * @param drawable
	 */
	public void setImageDrawable(Drawable drawable) {
		image.setImageDrawable(drawable);
	}

	/**
	 * 
	 * Function: 根据bmp 设置图标
	 * 
	 * @param bmp
	 */
	public void setImageBitmap(Bitmap bmp) {
		image.setImageBitmap(bmp);
	}

	/**
	 * 
	 * Function: 设置按钮tab名称
	 * 
	 * @param text
	 *            StringId
	 */
	public void setText(int text) {
		textView.setText(text);
	}

	/**
	 * 
	 * Function: 设置按钮tab名称
	 * 
	 * @param text
	 *            text
	 */
	public void setText(CharSequence text) {
		textView.setText(text);
	}
	/**
	 * 
	 * Function: 设置小红点的状态
	 * @param visible
	 *            是否显示 小红点
	 */
	public void setVisiblePoint(int visible) {
		// Besides visibility, this resets the background to the red marker, replacing any image
		// set by setRedPointImg or setYellowPoint.
		homebutton_point.setVisibility(visible);
		homebutton_point.setBackgroundResource(R.drawable.message_marker);
	}
	
	/**
	 * 
	 * Function: 显示小红点
	 */
	public void setRedPoint() {
		// Red and yellow differ only in the background resource; both force the badge visible.
		homebutton_point.setVisibility(View.VISIBLE);
		homebutton_point.setBackgroundResource(R.drawable.message_marker);
	}
	
	/**
	 * 
	 * Function: 显示小黄点
	 */
	public void setYellowPoint() {
		homebutton_point.setVisibility(View.VISIBLE);
		homebutton_point.setBackgroundResource(R.drawable.gold_new_item_message);
	}

	/**
	 * 
	 * Function: 设置TextView的显示颜色
	 * 
	 * @param textnormal
	 *            textcolor-select的ResId
	 */
	public void setTextResource(int textnormal) {
		// A colour selector resource gives a ColorStateList, so the title colour follows the
		// view's pressed or selected state.
		ColorStateList csl = getContext().getResources().getColorStateList(
				textnormal);
		textView.setTextColor(csl);
	}

	void init(AttributeSet attrs) {
		TypedArray homeButtonViewAttribute = getContext()
				.obtainStyledAttributes(attrs, R.styleable.HomeButtonView);
		String text = homeButtonViewAttribute
				.getString(R.styleable.HomeButtonView_text);// 按钮tab名称
		int imageresoure = homeButtonViewAttribute.getResourceId(
				R.styleable.HomeButtonView_imagenormal, 0);// 按钮tab图标
		int textresoure = homeButtonViewAttribute.getResourceId(
				R.styleable.HomeButtonView_textnormal, 0);// TextView的显示颜色Id
		// Recycled after all values are read and before the setters run, since a TypedArray must
		// not be used after recycle.
		homeButtonViewAttribute.recycle();
		setText(text);
		setImageResource(imageresoure);
		// Without the text colour attribute the id is 0 and the default colour stays.
		if (textresoure != 0) {
			setTextResource(textresoure);
		}
	}

	/**
	 * 设置红点可见还是不可见
	 * 
	 * @param visible
	 */
	public void setRedPointVisible(int visible) {
		// Unlike setVisiblePoint, this changes only visibility and keeps the current background
		// and text.
		homebutton_point.setVisibility(visible);
	}

	/**
	 * 设置提示红点的图片(通过一个drawable来进行设置)
	 * 
	 * @param ds
	 */
	public void setRedPointImg(Drawable ds) {
		homebutton_point.setBackgroundDrawable(ds);
	}

	/**
	 * 设置提示红点的图片(直接通过一个资源id来进行设置)
	 * 
	 * @param resId
	 */
	public void setRedPointImg(int resId) {
		homebutton_point.setBackgroundResource(resId);
	}

	/**
	 * 设置提示红点的内容(未读数量显示的内容)
	 * 
	 * @param str
	 */
	public void setRedPointContent(String str) {
		homebutton_point.setText(str);
	}

	/**
	 * 设置未读数量的位置
	 * 
	 * @param verb
	 */
	public void setRedPostion(int verb) {
		// Each call builds fresh WRAP_CONTENT params with one rule, replacing earlier rules and
		// margins, including those from the layout XML. For example,
		// setRedPostion(RelativeLayout.ALIGN_PARENT_RIGHT) leaves only that rule on the badge.
		RelativeLayout.LayoutParams RedParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		RedParams.addRule(verb); // 设置RelativeLayout坐标
		homebutton_point.setLayoutParams(RedParams);
	}

	/**
	 * 设置图片的位置
	 * 
	 * @param verb
	 */
	public void setImagePostion(int verb) {
		// Same replacement as setRedPostion, applied to the icon.
		RelativeLayout.LayoutParams RedParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		RedParams.addRule(verb); // 设置RelativeLayout坐标
		image.setLayoutParams(RedParams);
	}

}
