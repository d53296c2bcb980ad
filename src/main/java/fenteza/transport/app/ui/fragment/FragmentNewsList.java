/*
 * Lists news items fetched from the server as JSON and decoded with Gson. A tap loads that item's
 * page into a WebView laid over the list. The host ActivityHome supplies the progress bar and
 * subtitle used for loading state and errors, and calls onMyBackPressed to close an open item.
 */
package fenteza.transport.app.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.att.android.tfa.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import fenteza.transport.app.adapter.AdapterNews;
import fenteza.transport.app.model.News;
import fenteza.transport.app.network.Api;
import fenteza.transport.app.network.VolleyErrorHelper;
import fenteza.transport.app.network.VolleyRequestSingletton;
import fenteza.transport.app.ui.activity.ActivityHome;

import utils.MyUtils;

/**
 * The news list of the transit server; a tap shows that news item over the list until back.
 */
public class FragmentNewsList extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Public so other code can reach the menu last prepared; it is set in onPrepareOptionsMenu.
     */
    public Menu menu;
    private ActivityHome parent;
    private ListView newsListView;
    private WebView newsItemView;

    /**
     * The section number travels in the arguments so it survives recreation; onAttach reports it
     * to the host.
     */
    public static FragmentNewsList newInstance(int sectionNumber) {
        FragmentNewsList fragment = new FragmentNewsList();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an ActivityHome, otherwise this cast throws.
        parent = (ActivityHome) activity;
        parent.onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_news_list, container, false);
        newsListView = (ListView) rootView.findViewById(R.id.listView_news);
        newsItemView = (WebView) rootView.findViewById(R.id.news_item);
        newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                News news = (News) adapterView.getItemAtPosition(position);
                // The page URL comes from Api, built from the current language and the tapped
                // item. The view is shown only after loading starts.
                newsItemView.loadUrl(Api.getNews(MyUtils.getCurrentLang(), news));
                newsItemView.setVisibility(View.VISIBLE);
            }
        });
        // Runs on every view creation, so returning to this fragment fetches the list again.
        loadNews();
        return rootView;
    }

    private void loadNews() {
        parent.progressBar.progressiveStart();
        StringRequest request = new StringRequest(Api.getNewsListURL(MyUtils.getCurrentLang()),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The progress bar belongs to the host, so it is stopped before the detach
                        // check. Otherwise it would keep spinning after the fragment leaves.
                        parent.progressBar.progressiveStop();
                        // Without an attached activity there is no context for the adapter, so the
                        // reply is dropped.
                        if (getActivity() == null) return;
                        List<News> news = new Gson().fromJson(response, new TypeToken<List<News>>() {
                        }.getType());
                        newsListView.setAdapter(new AdapterNews(getActivity(), R.layout.row_scheds, news));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                parent.progressBar.progressiveStop();
                if (getActivity() == null) return;
                // Errors go to the host's subtitle as a readable message; the list keeps whatever
                // it showed before.
                parent.setSubTitle(VolleyErrorHelper.getMessage(error, getActivity()));
            }
        });
        // The queue is looked up through the attached activity, so loadNews must run while the
        // fragment is attached.
        VolleyRequestSingletton.getInstance(getActivity()).addToRequestQueue(request);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        this.menu = menu;
    }

    /**
     * Back closes an open news item.
     */
    public void onMyBackPressed() {
        // newsItemView is null before onCreateView, in which case a back press does nothing here.
        if (newsItemView != null) {
            // Stops any page still loading before hiding the view, so it does not keep loading out
            // of sight.
            newsItemView.stopLoading();
            newsItemView.setVisibility(View.GONE);
        }
    }
}
