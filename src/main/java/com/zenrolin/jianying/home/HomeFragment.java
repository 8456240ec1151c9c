/*
 * Fetches the template categories from the catalogue in a background task. Once it ends, it builds
 * one AEPagesFragment per category in a pager, with tabs named after them. The category list is
 * filled in onBackground and read only in onEnd, so the pager stays empty until the request
 * finishes.
 */
package com.zenrolin.jianying.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alvaza.base.http.NameValuePair;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.base.net.HttpClient;
import com.dalrivio.publik.model.bean.TypeBean;
import com.google.android.material.tabs.TabLayout;
import com.pelvovik.manager.UIConfiguration;
import com.zenrolin.jianying.R;
import com.zenrolin.jianying.adapter.ViewPagerAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 模板首页: the template categories of the catalogue, one AEPagesFragment (a grid of that category)
 * per tab; the pager the grid opens pages on through the catalogue.
 */
public class HomeFragment extends Fragment {
    /**
     * The catalogue type sent to ask for template categories.
     */
    private static final String TEMPLATE_TYPE = "templateapi";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        ViewPager pager = root.findViewById(R.id.home_pager);
        TabLayout tabs = root.findViewById(R.id.home_tabs);
        // Shared by the two callbacks below.
        List<TypeBean> types = new ArrayList<>();
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                // Any error stops parsing but keeps the categories read so far; with none, the
                // pager gets no pages.
                try {
                    // Expects a JSON object whose "data" array holds objects with "id" and "name".
                    JSONArray list = new JSONObject(HttpClient.post(UIConfiguration.CATALOGUE_TYPE_URL,
                            new NameValuePair("type", TEMPLATE_TYPE))).getJSONArray("data");
                    for (int i = 0; i < list.length(); i++) {
                        types.add(new TypeBean(list.getJSONObject(i).getString("id"), list.getJSONObject(i).getString("name")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEnd() {
                // Skips the UI work if the fragment has left its activity while the request ran.
                if (!isAdded()) {
                    return;
                }
                Fragment[] pages = new Fragment[types.size()];
                for (int i = 0; i < pages.length; i++) {
                    pages[i] = AEPagesFragment.newInstance(types.get(i), UIConfiguration.CATALOGUE_DATA_URL);
                }
                // Uses the child manager, since these pages live inside this fragment.
                pager.setAdapter(new ViewPagerAdapter(getChildFragmentManager(), pages));
                tabs.setupWithViewPager(pager);
                // Three categories, for example, give three tabs titled with their names, in
                // response order.
                for (int i = 0; i < pages.length; i++) {
                    tabs.getTabAt(i).setText(types.get(i).getName());
                }
            }
        });
        return root;
    }
}
