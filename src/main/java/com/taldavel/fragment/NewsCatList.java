/*
 * Shows a paged list of posts for one category, fetching twelve at a time from the "posts"
 * endpoint through VolleyRequest and drawing them with a nested RecyclerView adapter. onCreateView
 * wires the views, starts the first fetch and attaches swipe-to-refresh and scroll listeners.
 * getCatNews turns each response into flat objects appended to the shared jsonArray and points the
 * adapter at that array. page and isLoading control paging: the scroll listener asks for more only
 * while isLoading is false, and a successful non-empty page advances page and clears the flag.
 * Tapping a row opens NewsDetails and stores the post's link and title for the action tracker.
 */
package com.taldavel.fragment;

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

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taldavel.R;
import com.taldavel.activity.NewsDetails;
import com.taldavel.utils.Constants;
import com.taldavel.utils.FaceBookAd;
import com.taldavel.utils.GoogleAdMob;
import com.taldavel.utils.JSONUtils;
import com.taldavel.utils.MyApplication;
import com.taldavel.utils.SharedPreference;
import com.taldavel.utils.VolleyRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsCatList extends Fragment {

    Activity thisActivity;
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    /**
     * Created with the fragment so setAdapter in onCreateView always has an instance; it shows an
     * empty list until the first response arrives.
     */
    RecyclerViewAdapter recyclerViewAdapter = new RecyclerViewAdapter();
    SharedPreference sharedPreference = MyApplication.getAppSharedPreference();
    /**
     * One-based page number for the next request; it advances only after a page that returned at
     * least one post, and a refresh resets it to 1.
     */
    Integer page = 1;
    /**
     * Set by the scroll listener before a request so repeated scroll callbacks send only one; the
     * first fetch from onCreateView does not set it.
     */
    boolean isLoading = false;
    String catId = "";
    /**
     * Collects every post loaded since the last refresh, in request order; after a response the
     * adapter holds this same instance, so appending to it and redrawing shows the new rows.
     */
    JSONArray jsonArray = new JSONArray();
    FaceBookAd faceBookAd;
    GoogleAdMob googleAdMob;
    LinearLayout fbAdlay;


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.news_cat_frag, container, false);
        thisActivity = getActivity();
        faceBookAd = new FaceBookAd(getActivity());
        googleAdMob = new GoogleAdMob(thisActivity);
        // getArguments() is null when the fragment was created without a bundle, so callers must
        // supply one with the category id under "id"; that id goes into every request path.
        catId = getArguments().getString("id");

        // Passes on the link and title that the last row click stored, or whatever these
        // preferences held before any click.
        MyApplication.setActionTracker(sharedPreference.getString("link"),sharedPreference.getString("rendered"));


        fbAdlay = rootView.findViewById(R.id.fbAdlay);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(recyclerViewAdapter);
        getCatNews();


        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                page = 1;
                isLoading = false;
                // A new instance rather than a cleared one, so responses to requests sent before
                // the refresh fail the reference check in getCatNews and are discarded.
                jsonArray = new JSONArray();
                getCatNews();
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

                // Load the next page once the last item is fully visible
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (!isLoading) {
                    // The adapter shows this same array, so its last index is the last row; with
                    // 12 posts loaded, fully showing position 11 requests page 2.
                    if (layoutManager != null && layoutManager.findLastCompletelyVisibleItemPosition() == jsonArray.length() - 1) {
                        isLoading = true;
                        getCatNews();

                    }
                }

            }
        });


        // Only one banner type is placed in fbAdlay; any other AD_TYPE leaves it empty.
        if (Constants.AD_TYPE == Constants.FACEBOOK_AD) {
            faceBookAd.setFaceBookBanner50Height(fbAdlay);
        } else if (Constants.AD_TYPE == Constants.GOOGLE_AD) {
            googleAdMob.setGoogleAdSmartBanner(fbAdlay);
        }
        return rootView;
    }


    /**
     * Replaces the adapter's data with a list cached as a JSON string under "CAT_LIST_NEWS_DATA"
     * plus the category id; if that string does not parse, the error is printed and the adapter
     * keeps its current array.
     */
    private void setNews() {

        try {
            JSONArray jsonArray = new JSONArray(sharedPreference.getString("CAT_LIST_NEWS_DATA" + catId));
            recyclerViewAdapter.updateAdapter(jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getCatNews() {

        // A response to a request sent before a refresh belongs to the old list and is dropped.
        final JSONArray requestArray = jsonArray;

        // Each call asks for up to 12 posts of the category, so page=3 asks for the third group of
        // twelve.
        new VolleyRequest().getResponse("posts?categories=" + catId + "&per_page=12&page=" + page, new VolleyRequest.OnStringResponseListner() {
            @Override
            public void onResponse(String response) {
                // Compared by reference: a refresh assigns a new array, so a response for the old
                // one is rejected even if the two hold equal content.
                if (requestArray != jsonArray) {
                    return;
                }
                // Stops the refresh spinner for every accepted response, whether or not it parses.
                swipeRefreshLayout.setRefreshing(false);
                try {
                    JSONArray latestJsonArray = new JSONArray(response);

                    for (int i = 0; i < latestJsonArray.length(); i++) {
                        JSONObject jsonObject = latestJsonArray.getJSONObject(i);

                        JSONUtils jsonUtils = new JSONUtils();

                        // Each post is flattened to seven string keys; title and content come from
                        // their nested "rendered" fields and the author from author_meta, and the
                        // rows and NewsDetails read only these keys.
                        jsonUtils.put("id", jsonObject.getString("id"));
                        jsonUtils.put("link", jsonObject.getString("link"));
                        jsonUtils.put("content", jsonObject.getJSONObject("content").getString("rendered"));
                        jsonUtils.put("image", jsonObject.getString("featured_image"));
                        jsonUtils.put("title", jsonObject.getJSONObject("title").getString("rendered"));
                        jsonUtils.put("time", jsonObject.getString("modified"));
                        jsonUtils.put("display_name", jsonObject.getJSONObject("author_meta").getString("display_name"));

                        // Appends to the fragment's array rather than a fresh one, so earlier
                        // pages stay above the new posts.
                        jsonArray.put(jsonUtils.getJSONObject());
                    }

                    // An empty page leaves isLoading set, which stops further paging
                    if (latestJsonArray.length() > 0) {
                        page++;
                        isLoading = false;
                    }

                } catch (Exception e) {
                    // A missing key in any item aborts the whole page. Items appended before it
                    // stay in jsonArray and are shown, but page does not advance and isLoading
                    // stays true.
                    e.printStackTrace();
                }
                // Sits outside the try so it also runs after a parse failure; on later pages it
                // passes the instance the adapter already holds, so the call amounts to a full
                // redraw.
                recyclerViewAdapter.updateAdapter(jsonArray);


            }

            @Override
            public void onError(String message) {
                // Only the spinner is reset: page and isLoading stay as they were, so after a
                // failed scroll-triggered load no further page is requested until a refresh.
                swipeRefreshLayout.setRefreshing(false);
            }
        });


    }


    /**
     * Keeps its own array reference, separate from the fragment's field, and picks one of two row
     * layouts by position.
     */
    private class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private JSONArray jsonArray = new JSONArray();

        /**
         * Stores the reference without copying and redraws every row; later appends to the same
         * array show up on the next call.
         */
        public void updateAdapter(JSONArray jsonArray) {
            this.jsonArray = jsonArray;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // getItemViewType yields only 1 or 2, so the null return below is not reached by this
            // adapter.
            if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cat_news_list, parent, false);
                return new MyViewHolder1(view);
            } else if (viewType == 2) {

                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cat_news_list_2, parent, false);
                return new MyViewHolder2(view);
            }

            return null;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

            if (holder instanceof MyViewHolder1) {

                MyViewHolder1 viewHolder = (MyViewHolder1) holder;
                viewHolder.bind(position);

            } else if (holder instanceof MyViewHolder2) {

                MyViewHolder2 viewHolder = (MyViewHolder2) holder;
                viewHolder.bind(position);
            }
        }

        @Override
        public int getItemCount() {
            return jsonArray.length();
        }

        @Override
        public int getItemViewType(int position) {

            // The first item uses the large layout, the rest the list layout
            if (position == 0) {
                return 1;
            }
            return 2;

        }

        /**
         * Nested in the adapter, so the jsonArray it reads is the adapter's field, not the
         * fragment's.
         */
        public class MyViewHolder1 extends RecyclerView.ViewHolder {

            private LinearLayout click;
            private TextView title;
            private TextView name;
            private TextView time;
            private ImageView image;

            public MyViewHolder1(View view) {
                super(view);
                click = view.findViewById(R.id.click);
                title = view.findViewById(R.id.title);
                name = view.findViewById(R.id.name);
                time = view.findViewById(R.id.time);
                image = view.findViewById(R.id.image);
            }

            public void bind(final int position) {

                final JSONUtils jsonUtils = new JSONUtils(jsonArray, position);

                time.setText(jsonUtils.getString("time"));
                name.setText(jsonUtils.getString("display_name"));
                // Titles arrive as HTML from the rendered field, so they are converted before
                // display; time and name are shown as received.
                title.setText(Html.fromHtml(jsonUtils.getString("title")));
                MyApplication.setImageView(null,image,jsonUtils.getString("image"));
                click.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), NewsDetails.class);
                        intent.putExtra("INTENT_FROM", "HOME_PAGE");
                        intent.putExtra("catId", catId);
                        intent.putExtra("id", jsonUtils.getString("id"));
                        intent.putExtra("link", jsonUtils.getString("link"));
                        // Saved so that onCreateView passes this post's link and title to
                        // setActionTracker when the fragment's view is created again.
                        sharedPreference.putString("link",jsonUtils.getString("link"));
                        sharedPreference.putString("rendered",jsonUtils.getString("title"));
                        intent.putExtra("content", jsonUtils.getString("content"));
                        intent.putExtra("image", jsonUtils.getString("image"));
                        intent.putExtra("title", jsonUtils.getString("title"));
                        intent.putExtra("time", jsonUtils.getString("time"));
                        intent.putExtra("display_name", jsonUtils.getString("display_name"));
                        startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Declared on the fragment rather than the adapter, so it reaches the list through
     * recyclerViewAdapter.jsonArray and uses the fragment's ad helpers.
     */
    public class MyViewHolder2 extends RecyclerView.ViewHolder {

        private LinearLayout click;
        private TextView title;
        private TextView name;
        private TextView time;
        private ImageView image;
        private CardView cardAdLay;

        public MyViewHolder2(View view) {
            super(view);
            click = view.findViewById(R.id.click);
            cardAdLay = view.findViewById(R.id.cardAdLay);
            title = view.findViewById(R.id.title);
            name = view.findViewById(R.id.name);
            time = view.findViewById(R.id.time);
            image = view.findViewById(R.id.image);
        }

        public void bind(final int position) {

            // Reads the adapter's array, which a refresh replaces only when new data arrives.
            final JSONUtils jsonUtils = new JSONUtils(recyclerViewAdapter.jsonArray, position);

            time.setText(jsonUtils.getString("time"));
            title.setText(Html.fromHtml(jsonUtils.getString("title")));
            name.setText(jsonUtils.getString("display_name"));
            MyApplication.setImageView(null,image,jsonUtils.getString("image"));
            click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), NewsDetails.class);
                    intent.putExtra("INTENT_FROM", "HOME_PAGE");
                    // Reads the category from the arguments again; it is the same value
                    // onCreateView stored in catId.
                    intent.putExtra("catId", getArguments().getString("id"));
                    intent.putExtra("id", jsonUtils.getString("id"));
                    intent.putExtra("link", jsonUtils.getString("link"));
                    intent.putExtra("content", jsonUtils.getString("content"));
                    sharedPreference.putString("link",jsonUtils.getString("link"));
                    sharedPreference.putString("rendered",jsonUtils.getString("title"));
                    intent.putExtra("image", jsonUtils.getString("image"));
                    intent.putExtra("title", jsonUtils.getString("title"));
                    intent.putExtra("time", jsonUtils.getString("time"));
                    intent.putExtra("display_name", jsonUtils.getString("display_name"));
                    startActivity(intent);

                }
            });

            // Holders are recycled, so an ad added for an earlier position is removed before
            // deciding whether this position gets one.
            cardAdLay.removeAllViews();

            // Show a native ad after every AD_REPEAT items
            if ((position + 1) % Constants.AD_REPEAT == 0) {

                // With an AD_REPEAT of 5, positions 4, 9 and 14 show an ad; position 0 uses the
                // other holder, so it never shows one.
                if (Constants.AD_TYPE == Constants.GOOGLE_AD) {
                    cardAdLay.setVisibility(View.VISIBLE);

                    // A fresh container is built on each bind and handed to the ad helper along
                    // with the native layout to inflate into it.
                    LinearLayout adView = new LinearLayout(thisActivity);
                    adView.setOrientation(LinearLayout.VERTICAL);
                    cardAdLay.addView(adView);

                    googleAdMob.setUnifiedNativeAd(adView, R.layout.admob_native_unified2);

                } else if (Constants.AD_TYPE == Constants.FACEBOOK_AD) {
                    cardAdLay.setVisibility(View.VISIBLE);

                    LinearLayout adView = new LinearLayout(thisActivity);
                    adView.setOrientation(LinearLayout.VERTICAL);
                    cardAdLay.addView(adView);
                    faceBookAd.setFacebookNativeBannerAd(adView, R.layout.fb_native_banner2);

                } else {
                    // An ad slot with an unrecognised ad type collapses like an ordinary row.
                    cardAdLay.setVisibility(View.GONE);

                }

            } else {
                cardAdLay.setVisibility(View.GONE);

            }

        }
    }


}
