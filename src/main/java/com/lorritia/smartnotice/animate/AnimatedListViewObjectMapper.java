/*
 * Contract for filling one list row's ViewHolder and container view from a JSON object.
 */
package com.lorritia.smartnotice.animate;

import android.view.View;

import com.lorritia.smartnotice.bean.ViewHolder;

import org.json.simple.JSONObject;

public interface AnimatedListViewObjectMapper {
	void bindObjectToView(JSONObject object, ViewHolder view_holder,
			View container_view);
}
