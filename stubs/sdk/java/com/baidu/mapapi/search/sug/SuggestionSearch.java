// Stand-in for the Baidu search SDK's SuggestionSearch, answering from baidu_places.txt: the
// places whose name or address contains the keyword, in file order. The result reaches the
// listener on the main thread.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.stub.Places;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetSuggestionResultListener listener;
	private boolean destroyed;

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		this.listener = listener;
	}

	public boolean requestSuggestion(SuggestionSearchOption option) {
		if (destroyed || option.keyword == null) {
			return false;
		}
		// The option's city is never read: matches come from the local places file by substring,
		// whereas the SDK asks Baidu's online suggestion service.
		String keyword = option.keyword.trim();
		List<SuggestionResult.SuggestionInfo> found = new ArrayList<SuggestionResult.SuggestionInfo>();
		if (keyword.length() > 0) {
			for (Places.Place place : Places.all()) {
				if (place.name.contains(keyword) || place.address.contains(keyword)) {
					SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
					info.key = place.name;
					info.city = Places.CITY;
					info.district = place.district;
					info.pt = place.location;
					found.add(info);
				}
			}
		}
		final SuggestionResult result = new SuggestionResult();
		if (found.isEmpty()) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			result.suggestions = found;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) {
					listener.onGetSuggestionResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		destroyed = true;
		listener = null;
	}
}
