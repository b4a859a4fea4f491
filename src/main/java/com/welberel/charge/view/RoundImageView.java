package com.welberel.charge.view;

import android.content.Context;
import android.util.AttributeSet;

import com.example.chargetwo.circleimageview.CircleImageView;

/**
 * 圆形图片(头像): the same circle-clipped view as CircleImageView.
 */
public class RoundImageView extends CircleImageView {

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
