// Stand-in for xUtils 2 (com.lidroid.xutils): @OnClick(id) on a method taking a View; ViewUtils.inject makes it the click listener of the view with that id.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
	int value();
}
