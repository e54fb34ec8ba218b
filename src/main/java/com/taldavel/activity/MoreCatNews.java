/*
 * Shows the posts of one category, whose id comes from the launching intent's "catId" extra, as an
 * endless list that loads thirteen posts per page. getNews appends each page to the shared
 * jsonArray, and the adapter reads that array for both the item count and each row. page and
 * isLoading decide when the scroll listener asks for the next page. A pull to refresh swaps in a
 * new array and starts again at page 1. Rows open NewsDetails, every AD_REPEAT-th row also carries
 * a native ad, and a banner fills fbAdlay.
 */
package com.taldavel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taldavel.R;
import com.taldavel.utils.Constants;
import com.taldavel.utils.FaceBookAd;
import com.taldavel.utils.GoogleAdMob;
import com.taldavel.utils.JSONUtils;
import com.taldavel.utils.MyApplication;
import com.taldavel.utils.SharedPreference;
import com.taldavel.utils.Utils;
import com.taldavel.utils.VolleyRequest;

import org.json.JSONArray;

public class MoreCatNews extends AppCompatActivity {

    RecyclerView recyclerView;

    FaceBookAd faceBookAd;
    GoogleAdMob googleAdMob;

    /**
     * Receives the banner chosen by Constants.AD_TYPE at the end of onCreate.
     */
    LinearLayout fbAdlay;

    SharedPreference sharedPreference = MyApplication.getAppSharedPreference();
    /**
     * Held as a field so the anonymous listeners and the inner adapter can pass the activity as a
     * Context without qualifying this.
     */
    Activity thisActivity = this;

    SwipeRefreshLayout swipyRefreshLayout;

    TextView title;
    ImageView back;

    /**
     * One adapter for the whole lifetime of the screen; it is handed view type 1, the only type it
     * inflates.
     */
    RecyclerViewAdapter listAdapter1 = new RecyclerViewAdapter(1);

    /**
     * Next page to request; it advances only after a non-empty page, so after three pages of 13
     * posts it is 4.
     */
    int page = 1;
    /**
     * Every post loaded so far, in arrival order. A refresh replaces it rather than clearing it,
     * and getNews compares identities against it to drop stale replies.
     */
    JSONArray jsonArray = new JSONArray();
    /**
     * While true, scrolling requests nothing. It stays true after an empty page, so reaching the
     * end of the category stops loading until a refresh.
     */
    boolean isLoading = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.morecat_news);


        MyApplication.setScreenTracker("News Category");

        faceBookAd = new FaceBookAd(thisActivity);
        googleAdMob = new GoogleAdMob(thisActivity);

        swipyRefreshLayout = findViewById(R.id.swipyRefreshLayout);
        fbAdlay = findViewById(R.id.fbAdlay);
        recyclerView = findViewById(R.id.recyclerView);

        back = findViewById(R.id.back);
        title = findViewById(R.id.title);


        recyclerView.setLayoutManager(new LinearLayoutManager(thisActivity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(listAdapter1);




        back.setOnClickListener(view -> onBackPressed());


        // The spinner is turned on by hand because setRefreshing(true) does not call the refresh
        // listener, which is only attached after this first request.
        swipyRefreshLayout.setRefreshing(true);
        getNews();
        swipyRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh starts again from page 1 with a new empty array, so posts loaded earlier
                // are not kept alongside the new ones. The emptied list scrolls no page in before
                // the first one arrives.
                page = 1;
                isLoading = true;
                jsonArray = new JSONArray();
                listAdapter1.notifyDataSetChanged();
                swipyRefreshLayout.setRefreshing(true);
                getNews();
            }
        });




        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // The isLoading check keeps the same page from being requested again while it is
                // true.
                if (!isLoading) {
                    // The next page is requested once the last post is fully on screen; with 13
                    // posts loaded, that happens when position 12 is completely visible.
                    if (linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == jsonArray.length() - 1) {
                        // Set before the request so that further scroll events during the same
                        // fling do not send another one.
                        isLoading = true;
                        getNews();
                    }
                }
            }
        });




        //-------ads--------
        if (Constants.AD_TYPE == Constants.FACEBOOK_AD) {
            // With an AD_TYPE other than the two checked values, fbAdlay stays empty.
            faceBookAd.setFaceBookBanner50Height(fbAdlay);
        } else if (Constants.AD_TYPE == Constants.GOOGLE_AD) {
            googleAdMob.setGoogleAdSmartBanner(fbAdlay);
        }

    }




    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }



    private void getNews() {
        // The category is read from the launching intent on each call, so every page and every
        // refresh asks for the same category.
        String catId = getIntent().getStringExtra("catId");
        // A response to a request sent before a refresh belongs to the old list and is dropped.
        final JSONArray requestArray = jsonArray;

        // page is read when the path is built, so this request keeps its page number even if page
        // changes before the reply arrives.
        new VolleyRequest().getResponse("posts?categories=" + catId + "&per_page=13&page=" + page, new VolleyRequest.OnStringResponseListner() {
            @Override
            public void onError(String error) {
                if (requestArray != jsonArray) {
                    return;
                }
                // The failed page is requested again on the next scroll to the end.
                swipyRefreshLayout.setRefreshing(false);
                isLoading = false;
                Utils.toast(thisActivity, error);
            }

            @Override
            public void onResponse(String result) {
                if (requestArray != jsonArray) {
                    return;
                }
                // The spinner is stopped before parsing, so it also stops when the body is not a
                // JSON array.
                swipyRefreshLayout.setRefreshing(false);

                try {
                    JSONArray tmpArray = new JSONArray(result);


                    // Posts are appended after the ones already there. With 13 posts loaded, page
                    // 2 fills positions 13 to 25 and earlier rows keep their positions.
                    for (int i = 0; i < tmpArray.length(); i++) {
                        // If an element is not an object, getJSONObject throws. The catch then
                        // keeps the elements appended before it and leaves page and isLoading
                        // unchanged.
                        jsonArray.put(tmpArray.getJSONObject(i));
                    }




                    // An empty page leaves page and isLoading as they are, so no further request
                    // follows from scrolling.
                    if (tmpArray.length() > 0) {
                        page++;
                        isLoading = false;
                    }


                    // Runs whether or not the page had posts, and rebinds every row.
                    listAdapter1.notifyDataSetChanged();


                } catch (Exception e) {
                    // A failed parse leaves page unchanged, and isLoading keeps the value it had
                    // before this reply.
                    e.printStackTrace();
                }
            }
        });
    }

























    /*
    -------------------------------------------
    RECYCLER VIEW--START
    */
    private class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Every position reports this one type. The activity passes 1, which is the only value
         * onCreateViewHolder inflates a row for.
         */
        private int viewType = 0;

        public RecyclerViewAdapter(int viewType) {
            this.viewType = viewType;
        }

        @Override
        public int getItemViewType(int position) {
            return viewType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cat_news_list_2, parent, false);
                return new MyViewHolder(view);
            } else {
                return null;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof MyViewHolder) {
                MyViewHolder myViewHolder = (MyViewHolder) holder;
                myViewHolder.bind(position);
            }
        }


        @Override
        public int getItemCount() {
            // Reads the activity's current array, so once a refresh replaces the field and
            // notifies, the list shows as empty.
            return jsonArray.length();
        }



        /**
         * Holders are recycled, so bind sets every view, including the ad card, each time a
         * position is shown.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {

            private LinearLayout click;
            private TextView name, title, time;
            private ImageView image;

            private CardView cardAdLay;


            public MyViewHolder(View view) {
                super(view);

                click = view.findViewById(R.id.click);

                cardAdLay = view.findViewById(R.id.cardAdLay);

                title = view.findViewById(R.id.title);
                name = view.findViewById(R.id.name);
                time = view.findViewById(R.id.time);
                image = view.findViewById(R.id.image);
            }


            public void bind(final int position) {
                // Created on each bind and captured by the click listener, so a recycled row opens
                // the post it was last bound to.
                JSONUtils json = new JSONUtils(jsonArray, position);


                // The title arrives as rendered HTML, and Html.fromHtml turns its tags and
                // entities into styled text instead of showing them raw.
                title.setText(Html.fromHtml(json.getJSONObject("title").getString("rendered")));
                time.setText(json.getString("modified"));
                name.setText(json.getJSONObject("author_meta").getString("display_name"));
                MyApplication.setImageView(null, image, json.getString("featured_image"));




                // Each bind replaces the listener the holder had for its previous position.
                click.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(thisActivity, NewsDetails.class);
                        // Besides the source screen and the category, the extras carry the post's
                        // own fields as strings.
                        intent.putExtra("INTENT_FROM", "MORE_CAT");

                        intent.putExtra("id", json.getString("id"));
                        intent.putExtra("catId", getIntent().getStringExtra("catId"));
                        intent.putExtra("link", json.getString("link"));
                        intent.putExtra("content", json.getJSONObject("content").getString("rendered"));
                        intent.putExtra("image", json.getString("featured_image"));
                        intent.putExtra("title", json.getJSONObject("title").getString("rendered"));
                        intent.putExtra("time", json.getString("modified"));
                        intent.putExtra("display_name", json.getJSONObject("author_meta").getString("display_name"));
                        startActivity(intent);
                    }
                });





                // Cleared first because the holder may come from a row that showed an ad, which
                // must not carry over to this one.
                cardAdLay.removeAllViews();
                // Counts rows from 1. If AD_REPEAT were 5, positions 4, 9 and 14 (the 5th, 10th
                // and 15th posts) would show an ad.
                if ((position + 1) % Constants.AD_REPEAT == 0) {
                    if (Constants.AD_TYPE == Constants.GOOGLE_AD) {
                        cardAdLay.setVisibility(View.VISIBLE);
                        // A fresh container is added to the card before the ad helper is given it
                        // to fill.
                        LinearLayout adsLay = new LinearLayout(thisActivity);
                        adsLay.setOrientation(LinearLayout.VERTICAL);
                        cardAdLay.addView(adsLay);
                        googleAdMob.setUnifiedNativeAd(adsLay, R.layout.admob_native_unified2);
                    } else if (Constants.AD_TYPE == Constants.FACEBOOK_AD) {
                        cardAdLay.setVisibility(View.VISIBLE);
                        LinearLayout adsLay = new LinearLayout(thisActivity);
                        adsLay.setOrientation(LinearLayout.VERTICAL);
                        cardAdLay.addView(adsLay);
                        faceBookAd.setFacebookNativeBannerAd(adsLay, R.layout.fb_native_banner2);
                    } else {
                        // With any other AD_TYPE, the card stays hidden even on an ad position.
                        cardAdLay.setVisibility(View.GONE);
                    }
                } else {
                    cardAdLay.setVisibility(View.GONE);
                }

            }
        }
    }
    /*
    RECYCLER VIEW--END
   -------------------------------------------
    */






}
