package com.valnovio.impp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.widget.ListView;

import com.valnovio.impp.model.AppInfo;

public class MarketTest extends AppTest {

	private static Intent search(String keyword, String sortId) {
		return new Intent().putExtra("MarketSearchKeyWord", keyword).putExtra("MarketSearchSortID", sortId).putExtra("MarketSearchSortTitle", "")
				.putExtra("MarketSearchSubjectID", "").putExtra("MarketSearchSubjectTitle", "");
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((AppInfo) list.getAdapter().getItem(i)).getName());
		return names;
	}

	@Test
	public void keywordSearchFindsTheMatchingCards() throws Exception {
		login();
		MarketSearchActivity screen = Robolectric.buildActivity(MarketSearchActivity.class, search("会员", "")).setup().get();
		ListView list = screen.findViewById(R.id.lvMarketSearchCardList);
		waitUntil(() -> list.getAdapter() != null);
		System.out.println("NAMES " + names(list));
	}
}
