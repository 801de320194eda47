/*
 * Shows a news list for one category, fetched ten items at a time by the "getNewsFeed" request.
 * Above it sits a pager showing the first three items as banners, which a timer advances every
 * four seconds. loadNews builds the request and onTaskComplete applies the reply; page,
 * isEndOfRecord, isListReloaded and isRefreshed carry the state between the two. A full reload
 * restarts at page 1 with an empty list and a load-more appends the next page. A pull-to-refresh
 * fetches page 1 only to compare its first item's publish time with the current list, and reloads
 * fully when that comparison is positive.
 */
package com.weldanor.LaoXin.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.weldanor.LaoXin.BaseActivity;
import com.weldanor.LaoXin.LaoXinApp;
import com.weldanor.LaoXin.NewsDetailActivity;
import com.weldanor.LaoXin.R;
import com.weldanor.LaoXin.adapters.MyPagerAdapter;
import com.weldanor.LaoXin.adapters.NewsHeaderAdapter;
import com.weldanor.LaoXin.dbcontroller.LaoXinDBServiceTask;
import com.weldanor.LaoXin.dbcontroller.LaoXinDBServiceTaskCompleteListener;
import com.weldanor.LaoXin.dbobjects.News;
import com.weldanor.LaoXin.dbobjects.NewsCategory;
import com.weldanor.LaoXin.dbobjects.WebserviceResult;
import com.weldanor.LaoXin.objects.BannerObject;
import com.weldanor.LaoXin.util.LaoXinUtils;
import com.weldanor.LaoXin.views.pullandloadlistview.PullAndLoadListView;
import com.weldanor.LaoXin.views.pullandloadlistview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class NewsHeaderFragment extends BaseFragment implements LaoXinDBServiceTaskCompleteListener<WebserviceResult> {

    private BaseActivity context;

    /**
     * Static, so it holds the category ID, as a string, of the most recently created instance.
     */
    public static String TAG;
    public int categoryID;
    public int userID;

    public LaoXinDBServiceTask laoXinDBServiceTask;

    private NewsHeaderAdapter adapter;
    private MyPagerAdapter mpAdapter;

    /**
     * The whole list shown; listNewsCompare holds only the latest page received.
     */
    private ArrayList<News> listNews;
    private ArrayList<News> listNewsCompare;

    public ArrayList<BannerObject> pagerListview = new ArrayList<BannerObject>();

    private PullAndLoadListView lv_News;

    /**
     * Next page to request; starts at 1 and grows only when a full page comes back.
     */
    private int page = 1;
    private int bannerPage = 0;
    private final int pageLimit = 10;
    /**
     * Set once a page returns fewer than pageLimit items; load-more then only stops its spinner.
     */
    private boolean isEndOfRecord = false;
    /**
     * Records whether the request in flight was a reload, which picks the spinner to stop and
     * whether banners are rebuilt.
     */
    private boolean isListReloaded = false;
    /**
     * Static and shared by all instances: -1 while a request is out, 1 after a reply, 0 after a
     * view is destroyed.
     */
    public static int refreshFlag = 0;
    /**
     * Set by pull-to-refresh so the next reply is compared instead of appended.
     */
    private boolean isRefreshed = false;

    private ViewPager newsPager;
    private Timer timer;
    private View V;

    public static NewsHeaderFragment newInstance(int cID) {
        NewsHeaderFragment newsHeaderFragment = new NewsHeaderFragment();
        newsHeaderFragment.categoryID = cID;
        newsHeaderFragment.listNews = new ArrayList<News>();
        TAG = Integer.toString(cID);
        return newsHeaderFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = (BaseActivity) getActivity();
        mpDialog.setCancelable(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads on becoming visible only once the view exists and refreshFlag is 0, that is,
        // before any load has started or after a view was destroyed.
        if (isVisibleToUser && lv_News != null && refreshFlag == 0) {
            loadNews(true, false);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        LinearLayout V = (LinearLayout) inflater.inflate(R.layout.fragment_news, container, false);

        lv_News = (PullAndLoadListView) V.findViewById(R.id.lv_news);

        newsPager = (ViewPager) V.findViewById(R.id.newsPager);

        adapter = new NewsHeaderAdapter(context);
        lv_News.setAdapter(adapter);

        mpAdapter = new MyPagerAdapter(context);
        newsPager.setAdapter(mpAdapter);

        mpAdapter.setList(pagerListview);

        // Taken from the session each time the view is built and sent with every request.
        userID = context.session.getSessionUserInfo().userID;
        lv_News.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                isRefreshed = true;
                loadNews(true, isRefreshed);
            }
        });

        lv_News.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                if (!isEndOfRecord)
                    loadNews(false, false);
                else
                    setListViewFinish(false);
            }
        });

        lv_News.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                // Click positions run one ahead of listNews, so position 1 opens the first item.
                int listIndex = position - 1;
                News newsObj = listNews.get(listIndex);
                if (LaoXinUtils.isConnectingToInternet(context)) {
                    Intent intentDetails = new Intent(context, NewsDetailActivity.class);
                    intentDetails.putExtra("NEWSID", newsObj.newsID);
                    // Categories 0 and 99 get no CATEGORYNAME extra; for others the last matching
                    // category's iconName is used, or "" if none matches.
                    if (newsObj.category != 0 && newsObj.category != 99) {
                        String categoryName = "";
                        for (NewsCategory n : LaoXinApp.listNewsCategory) {
                            if (n.categoryID == newsObj.category)
                                categoryName = n.iconName;
                        }
                        intentDetails.putExtra("CATEGORYNAME", categoryName);
                    }
                    intentDetails.putExtra("ISONLINE", true);
                    context.startActivityForResult(intentDetails, 60);
                } else {
                    LaoXinUtils.showAlertDialogNoInternet(context);
                }
            }
        });

        loadNews(true, false);
        return V;
    }

    public void loadNews(boolean isReload, boolean isRefreshed) {
        // Defaults to the current page, so a load-more asks for the next unread page.
        int paramPage = page;
        if (LaoXinUtils.isConnectingToInternet(context)) {
            refreshFlag = -1;
            isListReloaded = isReload;
            // A full reload resets page and empties the list; a refresh asks for page 1 but keeps
            // both, so its reply can be compared with the current first item.
            if (isReload && !isRefreshed) {
                paramPage = page = 1;
                isEndOfRecord = false;
                listNews = new ArrayList<News>();
            } else if (isReload && isRefreshed) {
                paramPage = 1;
                isEndOfRecord = false;
            }

            Display display = context.getWindowManager().getDefaultDisplay();
            // The pager fills the screen width and a quarter of its height, so a 1920px-high
            // display gives a 480px pager.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(display.getWidth(), (int) (display.getHeight() * 0.25));
            newsPager.setLayoutParams(layoutParams);

            // Page 2 of category 5 for user 12 gives
            // "&pageNo=2&pageSize=10&categoryNo=5&userID=12".
            String requestParams = "&pageNo=" + paramPage
                    + "&pageSize=" + pageLimit
                    + "&categoryNo=" + Integer.toString(categoryID)
                    + "&userID=" + Integer.toString(userID);

            ArrayList<Object> params = new ArrayList<Object>();
            params.add("getNewsFeed");
            params.add(requestParams);
            params.add(null);
            laoXinDBServiceTask = new LaoXinDBServiceTask(context, this);
            laoXinDBServiceTask.execute(params);
        } else {
            LaoXinUtils.showAlertDialogNoInternet(context);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onTaskComplete(WebserviceResult results, String actionCode) {
        if (mpDialog != null && mpDialog.isShowing()) mpDialog.dismiss();
        // The list is updated only in this branch; the banner rebuild and refreshFlag step below
        // follow it.
        if (actionCode == "getNewsFeed") {
            listNewsCompare = (ArrayList<News>) results.resultObjects;
            if (listNewsCompare != null) {

                // A refresh reply is never appended: a positive comparison starts a full reload,
                // otherwise only the refresh spinner stops, and both paths return early.
                if (isRefreshed) {
                    isRefreshed = false;
                    if (compareNewsUpdates() > 0) {
                        loadNews(true, false);
                    } else {
                        setListViewFinish(true);
                        return;
                    }
                    return;
                }
                // The adapter is rebuilt on the grown list, and the last visible position from
                // before is restored so the view does not jump to the top.
                listNews.addAll(listNewsCompare);
                int position = lv_News.getLastVisiblePosition();
                adapter = new NewsHeaderAdapter(context);
                lv_News.setAdapter(adapter);
                adapter.setList(listNews);
                lv_News.setSelection(position);

                // Stops the pull-to-refresh spinner after a reload, or the load-more spinner after
                // an appended page.
                setListViewFinish(isListReloaded);

                refreshFlag = 1;
                // A full page means more may follow: 10 items move page from 1 to 2, while 7 items
                // mark the end.
                if (listNewsCompare.size() == pageLimit) {
                    isEndOfRecord = false;
                    ++page;
                } else {
                    isEndOfRecord = true;
                }
            } else {
                // A failed request stops its spinner, and a failed refresh leaves the next page to
                // be appended.
                setListViewFinish(isRefreshed);
                isRefreshed = false;
            }
        }

        // After a reload the banners are rebuilt from at most the first three list items; a
        // two-item list gives two banners.
        if (isListReloaded) {
            pagerListview = new ArrayList<BannerObject>();
            int idx = 0;
            if (listNews != null) {
                for (News n : listNews) {
                    if (idx < 3) {
                        BannerObject bannerObj = new BannerObject();
                        bannerObj.imageUrl = n.mainImageURL;
                        bannerObj.categoryID = n.category;
                        bannerObj.newsID = n.newsID;
                        bannerObj.newsTitle = n.newsTitle;
                        pagerListview.add(bannerObj);
                        ++idx;
                    } else
                        break;
                }
            }
            mpAdapter = new MyPagerAdapter(context);
            newsPager.setAdapter(mpAdapter);

            mpAdapter.setList(pagerListview);
        }
        refreshFlag = 1;
    }

    /**
     * Only the first returned item is compared with the first current item, because the loop
     * breaks on its first pass; an empty list on either side gives 0.
     */
    private int compareNewsUpdates() {
        int result = 0;
        if (listNews != null && !listNews.isEmpty()) {
            for (int i = 0; i < listNewsCompare.size(); i++) {
                result = LaoXinUtils.compareDatetime(listNewsCompare.get(i).publish, listNews.get(0).publish);
                break;
            }
        }
        return result;
    }

    /**
     * true stops the pull-to-refresh spinner and false stops the load-more spinner.
     */
    public void setListViewFinish(boolean loadType) {
        if (loadType)
            lv_News.onRefreshComplete();
        else
            lv_News.onLoadMoreComplete();
    }

    private static boolean active = false;

    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        active = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume starts one timer that fires at once and then every 4 seconds; onPause
        // cancels and drops it, so timers do not pile up.
        pageSwitcher(4);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Reset so that setUserVisibleHint reloads when a page becomes visible again after its
        // view was rebuilt.
        refreshFlag = 0;
        super.onDestroyView();
        V = null;
    }

    private void pageSwitcher(int seconds) {
        timer = new Timer();
        // Converts seconds to the milliseconds Timer expects, with no initial delay.
        timer.scheduleAtFixedRate(new RemindTask(), 0, seconds * 1000);
    }

    // Periodically advances the banner pager
    class RemindTask extends TimerTask {
        @Override
        public void run() {
            // The timer runs off the UI thread, so the page change is posted to it
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows the current bannerPage, then moves the index on for the next tick.
                    if (pagerListview != null) {
                        newsPager.setCurrentItem(bannerPage, true);
                        bannerPage += 1;
                        // With 3 banners, bannerPage goes 0, 1, 2 before wrapping back to 0.
                        if (bannerPage >= pagerListview.size()) bannerPage = 0;
                    }
                }
            });
        }
    }

}
