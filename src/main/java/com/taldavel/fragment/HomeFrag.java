/*
 * Builds the home news feed, where each list row shows one post from a group of categories beside
 * one post from category 140. Posts arrive in pages of 12 through HTTPReqTask. addPosts flattens
 * each response into two parallel arrays, jsonArray1 and jsonArray2, which the adapter reads by
 * row position; the row count comes from jsonArray1 alone. Pull-to-refresh resets the page and the
 * arrays, and scrolling to the bottom requests the next page, gated by loadedAgain. A banner page
 * is loaded separately, and when the user has chosen a category its three latest posts appear
 * inside row 2, while some other rows carry native ads.
 */
package com.taldavel.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taldavel.R;
import com.taldavel.activity.BannerDetails;
import com.taldavel.activity.MoreCatNews;
import com.taldavel.activity.NewsDetails;
import com.taldavel.utils.Constants;
import com.taldavel.utils.FaceBookAd;
import com.taldavel.utils.GoogleAdMob;
import com.taldavel.utils.HTTPReqTask;
import com.taldavel.utils.JSONUtils;
import com.taldavel.utils.MyApplication;
import com.taldavel.utils.SharedPreference;
import com.taldavel.utils.VolleyRequest;

import org.json.JSONArray;

public class HomeFrag extends Fragment {
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    NestedScrollView nestedScrollView;
    ImageView image;
    ProgressBar progressBar;
    Activity thisActivity;
    /**
     * These preferences hold the link and "rendered" text of the last opened post, the chosen
     * category's selectCatId and selectCatNm, and BANNER_DATA.
     */
    SharedPreference sharedPreference = MyApplication.getAppSharedPreference();
    RecyclerViewAdapter recyclerViewAdapter = new RecyclerViewAdapter();
    TextView stateName;
    /**
     * Stays false until a page response is accepted. The scroll listener clears it before each
     * request, so repeated bottom-scroll events during a pending load send nothing.
     */
    Boolean loadedAgain = false;
    /**
     * The page number the next getNews call asks for. It is 1 after creation or refresh and goes
     * up by one per accepted response.
     */
    int page=1;
    /**
     * Row i shows jsonArray1[i] on one side and jsonArray2[i] on the other. getNews also compares
     * this array's identity to spot responses that belong to a list replaced by a refresh.
     */
    JSONArray jsonArray1 = new JSONArray();
    JSONArray jsonArray2 = new JSONArray();
    /**
     * Holds raw API posts for the chosen category, up to three, not the flattened form built by
     * addPosts.
     */
    JSONArray jsonArraySelectCat = new JSONArray();
    LinearLayout fbAdlay;

    FaceBookAd faceBookAd;
    GoogleAdMob googleAdMob;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_frag, container, false);

        thisActivity = getActivity();
        faceBookAd = new FaceBookAd(thisActivity);
        googleAdMob = new GoogleAdMob(thisActivity);
        // Hands over the link and rendered values saved in preferences the last time a post was
        // opened from this screen.
        MyApplication.setActionTracker(sharedPreference.getString("link"),sharedPreference.getString("rendered"));

        progressBar = view.findViewById(R.id.progressBar);
        stateName = view.findViewById(R.id.stateName);
        fbAdlay =  view.findViewById(R.id.fbAdlay);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        nestedScrollView = view.findViewById(R.id.nestedScrollView);
        image = view.findViewById(R.id.image);
        recyclerView = view.findViewById(R.id.recyclerView);


// STATE NAME
        stateName.setText("HARYANA NEWS");



// RECYCLER VIEW
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(recyclerViewAdapter);


//PROGRESS BAR
        progressBar.setVisibility(View.GONE);
        // The spinner stays on until the first page response arrives.
        swipeRefreshLayout.setRefreshing(true);
//REFRESH
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                page=1;
                // New array objects make any response still in flight fail the identity check in
                // getNews, so it cannot append old rows to the fresh list.
                jsonArray1 = new JSONArray();
                jsonArray2 = new JSONArray();
                // Empties the list right away, because the item count follows jsonArray1's length,
                // which is now 0.
                recyclerViewAdapter.notifyDataSetChanged();
                getNews("131,83,130,133,129,87,89,147,134,132","140");

            }
        });

//PAGINATION
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Fires only at the exact bottom, where the largest scrollY is the content height
                // minus the viewport height: content 3000 px in a 1800 px view fires at 1200.
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                    // Without any shown rows the first page has not arrived yet, so no next page
                    // is requested.
                    if (recyclerView.getChildCount() > 0) {
                        if (loadedAgain) {
                            loadedAgain = false;
                            getNews("131,83,130,133,129,87,89,147,134,132","140");
                        }
                    }
                }
            }
        });

        // The category strings must match the literals in addPosts exactly, or the fetched posts
        // are dropped.
        getNews("131,83,130,133,129,87,89,147,134,132","140");
        getBanner();

        image.setVisibility(View.GONE);

        String selectCatId = sharedPreference.getString("selectCatId");
        // An empty value or "0" means no category has been chosen, so the extra block is not
        // fetched.
        if (!selectCatId.isEmpty() && !selectCatId.equals("0")) {
            getSelectedCat3News(selectCatId);
        }

        // The banner ad is placed in fbAdlay, and only for the two ad types checked here.
        if (Constants.AD_TYPE == Constants.FACEBOOK_AD){
            faceBookAd.setFaceBookBanner50Height(fbAdlay);
        }
        else if (Constants.AD_TYPE == Constants.GOOGLE_AD){
            googleAdMob.setGoogleAdSmartBanner(fbAdlay);
        }

        return view;
    }



// GET NEWS
    private void getNews(String catId1,String catId2) {
        // The first page uses the pull-down spinner, and later pages use the progress bar at the
        // bottom.
        if (page == 1) {
            swipeRefreshLayout.setRefreshing(true);
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }

      // Both queries use the same page number, so the two arrays grow in step when each category
      // returns a full page of 12.
      String query1 = "posts"+"?categories="+catId1+"&per_page=12&page="+page;
      String query2 = "posts"+"?categories="+catId2+"&per_page=12&page="+page;


      // A response to a request sent before a refresh belongs to the old list and is dropped.
      final JSONArray requestArray = jsonArray1;
      new HTTPReqTask(query1,query2).getResponse((status, jsonArrayTemp1, jsonArrayTemp2) -> {
            // A refresh replaced jsonArray1 after this request was sent. Returning here leaves
            // page and loadedAgain alone; the refresh's own request sets them.
            if (requestArray != jsonArray1) {
                return;
            }
            swipeRefreshLayout.setRefreshing(false);
            progressBar.setVisibility(View.GONE);

            // Each call appends to jsonArray1 or jsonArray2, depending on which category string it
            // is given.
            addPosts(catId1,jsonArrayTemp1);
            addPosts(catId2,jsonArrayTemp2);

            loadedAgain = true;
            if (page == 1) {
                recyclerViewAdapter.notifyDataSetChanged();
            }
            else {
                // The new page's rows follow the rows already shown.
                int shownRows = jsonArray1.length() - jsonArrayTemp1.length();
                recyclerViewAdapter.notifyItemRangeChanged(0, shownRows);
                recyclerViewAdapter.notifyItemRangeInserted(shownRows, jsonArrayTemp1.length());
            }

            // The page advances only here, so a dropped response does not skip a page.
            page += 1;
            Log.d("ASB_NEWS","Length  JA1 "+jsonArrayTemp1.length()+" JA2 "+jsonArrayTemp2.length());

        });

    }

    private void addPosts(String catId,JSONArray jsonArrayTemp){

        // Each raw post is reduced to seven string fields, taking the nested content.rendered,
        // title.rendered and author_meta.display_name.
        for (int i = 0; i < jsonArrayTemp.length(); i++) {
            JSONUtils jsonUtils = new JSONUtils(jsonArrayTemp, i);
            JSONUtils jsonUtils2 = new JSONUtils();
            jsonUtils2.put("id", jsonUtils.getString("id"));
            jsonUtils2.put("link", jsonUtils.getString("link"));
            jsonUtils2.put("content", jsonUtils.getJSONObject("content").getString("rendered"));
            jsonUtils2.put("image", jsonUtils.getString("featured_image"));
            jsonUtils2.put("title", jsonUtils.getJSONObject("title").getString("rendered"));
            jsonUtils2.put("time", jsonUtils.getString("modified"));
            jsonUtils2.put("display_name", jsonUtils.getJSONObject("author_meta").getString("display_name"));

            // Posts are routed by exact string equality, so any other catId adds nothing.
            if (catId.equals("131,83,130,133,129,87,89,147,134,132")){
                jsonArray1.put(jsonUtils2.getJSONObject());
            }
            else if (catId.equals("140")){
                jsonArray2.put(jsonUtils2.getJSONObject());
            }

        }


    }






//GET Banner
    private void showBanner(String response){
        // Any missing acf, banner_image or url key, or unparsable text, ends up in the catch
        // block, which hides the image.
        try {
            JSONUtils jsonUtils = new JSONUtils(response);
            JSONUtils acf = jsonUtils.getJSONObject("acf");
            JSONUtils banner_image = acf.getJSONObject("banner_image");
            String banner_url = banner_image.getString("url");

            // An empty URL means no banner is configured, so the view is hidden.
            if (banner_url.isEmpty()) {
                image.setVisibility(View.GONE);

            } else {
                MyApplication.setImageView(null, image, banner_url);
                image.setVisibility(View.VISIBLE);
            }

            // The click opens acf.banner_url, a different field from the image URL. The listener
            // is attached even when the image is hidden.
            image.setOnClickListener(v -> {
                Intent intent = new Intent(thisActivity, BannerDetails.class);
                intent.putExtra("url", acf.getString("banner_url"));
                intent.putExtra("typeView", "1");
                startActivity(intent);
            });


        } catch (Exception e) {
            e.printStackTrace();
            image.setVisibility(View.GONE);


        }

    }

    private void getBanner() {


        // onError is empty, so after a failed request the banner stays hidden, as set in
        // onCreateView.
        new VolleyRequest().getResponse("pages/2147", new VolleyRequest.OnStringResponseListner() {
            @Override
            public void onResponse(String response) {
                showBanner(response);
                // The raw response is saved under BANNER_DATA and then shown again from that saved
                // copy.
                sharedPreference.putString("BANNER_DATA",response);
                showBanner(sharedPreference.getString("BANNER_DATA"));


            }

            @Override
            public void onError(String msg) {

            }
        });

    }




//SELECTED CATEGORY LAYOUT
    private void addSelectCatList(LinearLayout addHomeSelectCat){

        // The block is inflated without a parent and only attached to the caller's layout at the
        // end of this method.
        View addView = getLayoutInflater().inflate(R.layout.home_selected_cat_3_news, null);
        TextView catName = addView.findViewById(R.id.catName);
        TextView more = addView.findViewById(R.id.more);

        // The header uses the category name saved in preferences alongside selectCatId.
        catName.setText(sharedPreference.getString("selectCatNm"));

        more.setOnClickListener(v -> {

            Intent intent = new Intent(thisActivity, MoreCatNews.class);
            intent.putExtra("catId", sharedPreference.getString("selectCatId"));
            startActivity(intent);
        });



        LinearLayout addNewsViews = addView.findViewById(R.id.addNewsViews);


        // One small view is created per fetched post, at most three because the query asks for
        // per_page=3.
        for (int x = 0; x < jsonArraySelectCat.length(); x++) {
            View addView2 = getLayoutInflater().inflate(R.layout.select_cat_3_news_list, null);
            LinearLayout click = addView2.findViewById(R.id.click);
            TextView title = addView2.findViewById(R.id.title);
            TextView time = addView2.findViewById(R.id.time);
            ImageView image = addView2.findViewById(R.id.image);

            addNewsViews.addView(addView2);

            JSONUtils jsonUtils = new JSONUtils(jsonArraySelectCat, x);
            // jsonArraySelectCat holds raw API posts, so the keys are modified, featured_image and
            // title.rendered, not the flattened names built in addPosts().
            time.setText(jsonUtils.getString("modified"));
            title.setText(Html.fromHtml(jsonUtils.getJSONObject("title").getString("rendered")));
            MyApplication.setImageView(null, image, jsonUtils.getString("featured_image"));

            // Besides opening the post, the click saves its link and content.rendered, which
            // setActionTracker reads the next time this screen is created.
            click.setOnClickListener(v -> {
                Intent intent = new Intent(thisActivity, NewsDetails.class);
                intent.putExtra("INTENT_FROM","HOME_PAGE");
                intent.putExtra("catId",sharedPreference.getString("selectCatId"));
                intent.putExtra("id", jsonUtils.getString("id"));
                intent.putExtra("link", jsonUtils.getString("link"));

                sharedPreference.putString("link",jsonUtils.getString("link"));
                sharedPreference.putString("rendered",jsonUtils.getJSONObject("content").getString("rendered"));
                intent.putExtra("content", jsonUtils.getJSONObject("content").getString("rendered"));
                intent.putExtra("image", jsonUtils.getString("featured_image"));
                intent.putExtra("title", jsonUtils.getJSONObject("title").getString("rendered"));
                intent.putExtra("time", jsonUtils.getString("modified"));
                startActivity(intent);
            });

        }

        addHomeSelectCat.addView(addView);
    }

    private void getSelectedCat3News(String selectedCatId){

     // Only the first three posts of the chosen category are requested, and no later pages.
     String query = "posts"+"?categories="+selectedCatId+"&per_page=3&page="+1;


      new VolleyRequest().getResponse(query, new VolleyRequest.OnStringResponseListner() {
            @Override
            public void onResponse(String response) {
                try{
                    // A parse failure leaves the previous array in place. On success, rebinding
                    // every row lets row 2 pick up the block.
                    jsonArraySelectCat = new JSONArray(response);
                    recyclerViewAdapter.notifyDataSetChanged();

                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {

            }
        });
    }

// RECYCLER VIEW
private class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView  image1,image2;
        private TextView name1,name2,title1,title2;
        private LinearLayout click1,click2;
        private CardView cardAdLay;

        public MyViewHolder(View view) {
            super(view);
            click1 = view.findViewById(R.id.click1);
            click2 = view.findViewById(R.id.click2);
            cardAdLay = view.findViewById(R.id.cardAdLay);
            name1 = view.findViewById(R.id.name1);
            name2 = view.findViewById(R.id.name2);
            title1 = view.findViewById(R.id.title1);
            title2 = view.findViewById(R.id.title2);
            image1 = view.findViewById(R.id.image1);
            image2 = view.findViewById(R.id.image2);

        }

        /**
         * The row position indexes both arrays. Any exception in this block is caught at the end
         * and only logged with the position.
         */
        public void bind(final int position) {
            try {
                JSONUtils jsonUtils1 = new JSONUtils(jsonArray1, position);
                JSONUtils jsonUtils2 = new JSONUtils(jsonArray2, position);

                title2.setText(Html.fromHtml(jsonUtils2.getString("title")));
                title1.setText(Html.fromHtml(jsonUtils1.getString("title")));
                name1.setText(jsonUtils1.getString("display_name"));
                name2.setText(jsonUtils2.getString("display_name"));

                MyApplication.setImageView(null, image1, jsonUtils1.getString("image"));
                MyApplication.setImageView(null, image2, jsonUtils2.getString("image"));

                click1.setOnClickListener(view -> {
                    Intent intent = new Intent(getActivity(), NewsDetails.class);
                    intent.putExtra("INTENT_FROM","HOME_PAGE");
                    intent.putExtra("catId","131,83,130,133,129,87,89,147,134,132");
                    intent.putExtra("id", jsonUtils1.getString("id"));
                    intent.putExtra("link", jsonUtils1.getString("link"));
                    sharedPreference.putString("link",jsonUtils1.getString("link"));
                    // Here the title is stored under "rendered", while the chosen-category block
                    // stores content.rendered under that key.
                    sharedPreference.putString("rendered",jsonUtils1.getString("title"));
                    intent.putExtra("content", jsonUtils1.getString("content"));
                    intent.putExtra("image", jsonUtils1.getString("image"));
                    intent.putExtra("title", jsonUtils1.getString("title"));
                    intent.putExtra("time", jsonUtils1.getString("time"));
                    intent.putExtra("display_name", jsonUtils1.getString("display_name"));
                    startActivity(intent);
                });

                click2.setOnClickListener(view -> {
                    Intent intent = new Intent(getActivity(), NewsDetails.class);
                    intent.putExtra("INTENT_FROM","HOME_PAGE");
                    intent.putExtra("id", jsonUtils2.getString("id"));
                    intent.putExtra("catId","140");
                    intent.putExtra("link", jsonUtils2.getString("link"));

                    sharedPreference.putString("link",jsonUtils2.getString("link"));
                    sharedPreference.putString("rendered",jsonUtils2.getString("title"));
                    intent.putExtra("content", jsonUtils2.getString("content"));
                    intent.putExtra("image", jsonUtils2.getString("image"));
                    intent.putExtra("title", jsonUtils2.getString("title"));
                    intent.putExtra("time", jsonUtils2.getString("time"));
                    intent.putExtra("display_name", jsonUtils2.getString("display_name"));
                    startActivity(intent);
                });

                // Recycled holders still carry the ad or block from the position they showed
                // before, so the card is cleared before anything is decided.
                cardAdLay.removeAllViews();

                //ADD SELECT CAT
                if (position == 2 && jsonArraySelectCat.length() > 0){
                    cardAdLay.setVisibility(View.VISIBLE);
                    LinearLayout linearLayout = new LinearLayout(thisActivity);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    cardAdLay.addView(linearLayout);
                    addSelectCatList(linearLayout);
                }
                //AD Setup
                else {


                    // Ads go on every AD_REPEAT-th row, counting from 1: with AD_REPEAT of 5 they
                    // would go on positions 4, 9 and 14.
                    if ((position + 1) % Constants.AD_REPEAT == 0) {

                        if (Constants.AD_TYPE == Constants.GOOGLE_AD) {
                            cardAdLay.setVisibility(View.VISIBLE);
                            LinearLayout linearLayout = new LinearLayout(thisActivity);
                            linearLayout.setOrientation(LinearLayout.VERTICAL);
                            cardAdLay.addView(linearLayout);
                            googleAdMob.setUnifiedNativeAd(linearLayout, R.layout.admob_native_unified2);
                        } else if ((Constants.AD_TYPE == Constants.FACEBOOK_AD)) {
                            cardAdLay.setVisibility(View.VISIBLE);
                            LinearLayout linearLayout = new LinearLayout(thisActivity);
                            linearLayout.setOrientation(LinearLayout.VERTICAL);
                            cardAdLay.addView(linearLayout);
                            faceBookAd.setFacebookNativeBannerAd(linearLayout, R.layout.fb_native_banner2);

                        } else {
                            // An ad row with an ad type other than these two shows no card.
                            cardAdLay.setVisibility(View.GONE);
                        }

                    } else {
                        cardAdLay.setVisibility(View.GONE);
                    }
                }

            }catch (Exception e){
                Log.d("ASB_NEWS","ERROR "+position+" "+e.getLocalizedMessage());
            }
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each item inflates home_news_list, which has two post slots and the card used for ads or
        // the category block.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_news_list, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof MyViewHolder) {
            ((MyViewHolder) holder).bind(position);
        }
    }

    @Override
    public int getItemCount() {
        // Only jsonArray1 sets the row count; jsonArray2 is read at the same positions.
        return jsonArray1.length();
    }
}


}
