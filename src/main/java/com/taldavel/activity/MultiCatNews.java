/*
 * Shows eight fixed categories as stacked sections, each with up to five of its latest posts, a
 * native ad and a "more" link to MoreCatNews. The sections come from the "MULTI_DATA" shared
 * preference when it holds text. Otherwise loadLocal sends one request per category through
 * getNewsApp, and count tracks the replies so that the eighth one builds the views and writes the
 * cache. A pull to refresh empties the cache and takes the network path again. A short countdown
 * shows one interstitial ad per activity instance, and it is restarted on resume if a pause
 * cancelled it.
 */
package com.taldavel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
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
import com.taldavel.utils.VolleyRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;

public class MultiCatNews extends AppCompatActivity {
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * addView receives one inflated section per category, and fbAdlay holds the banner chosen in
     * onCreate.
     */
    LinearLayout addView, fbAdlay;
    ImageView back;
    /**
     * Non-null only while the interstitial countdown runs. onPause and onDestroy cancel it and
     * reset it to null, which onResume relies on to start a new one.
     */
    CountDownTimer countDownTimer;

    FaceBookAd faceBookAd;
    GoogleAdMob googleAdMob;

    SharedPreference sharedPreference = MyApplication.getAppSharedPreference();
    Activity thisActivity = this;

    /**
     * Becomes true when the countdown finishes, after which onResume no longer starts the timer.
     */
    Boolean adSeen = false;
    /**
     * Replies received in the current batch, errors included; reaching eight means the batch is
     * complete.
     */
    int count = 0;
    /**
     * Category entries of the current network batch, one per getNewsApp call, in call order.
     */
    JSONArray jsonArray = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multi_cat_news);


        MyApplication.setScreenTracker("Multi Category");

        faceBookAd = new FaceBookAd(thisActivity);
        googleAdMob = new GoogleAdMob(thisActivity);


        addView = findViewById(R.id.addView);
        fbAdlay = findViewById(R.id.fbAdlay);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        back = findViewById(R.id.back);


        back.setOnClickListener(view -> onBackPressed());


        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Emptying the cache sends loadLocal down the network path instead of redrawing
                // the stored sections.
                sharedPreference.putString("MULTI_DATA", "");
                loadLocal();
            }
        });


        loadLocal();

        //-------ads--------
        if (Constants.AD_TYPE == Constants.FACEBOOK_AD) {
            faceBookAd.setFaceBookBanner50Height(fbAdlay);
        } else if (Constants.AD_TYPE == Constants.GOOGLE_AD) {
            googleAdMob.setGoogleAdSmartBanner(fbAdlay);
        }

    }


    private String getDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        // When the screen was opened from anywhere but the home page, back starts HomePage and
        // closes this screen. When opened from the home page, back behaves as usual.
        if (!"HOME_PAGE".equals(intent.getStringExtra("INTENT_FROM"))) {
            startActivity(new Intent(thisActivity, HomePage.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }


    private void getNewsApp(String name, String id) {

        JSONUtils jsonUtils = new JSONUtils();
        jsonUtils.put("id", id);
        jsonUtils.put("name", name);
        // The entry is added before the request is sent, so sections follow the call order in
        // loadLocal rather than the order in which replies arrive.
        jsonArray.put(jsonUtils.getJSONObject());


        // Only the first five posts of the category are requested.
        new VolleyRequest().getResponse("posts?categories=" + id + "&per_page=5&page=1",
                new VolleyRequest.OnStringResponseListner() {

                    @Override
                    public void onError(String error) {
                        // Counted like a response that fails to parse, so the batch completes.
                        onResponse("");
                    }

                    @Override
                    public void onResponse(String result) {
                        // Incremented before parsing, so a reply that fails to parse still counts
                        // toward the batch.
                        count++;
                        try {
                            JSONArray tmpArray = new JSONArray(result);
                            // A body that is not a JSON array throws before this put, and the
                            // entry gets no "data".
                            jsonUtils.put("data", tmpArray);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The eighth reply of either kind completes the batch, whichever category
                        // it belongs to.
                        if (count >= 8) {
                            swipeRefreshLayout.setRefreshing(false);
                            // Sections are drawn only while the cache is empty. Once the cache has
                            // been written, a count above eight rewrites it without drawing the
                            // sections again.
                            if (sharedPreference.getString("MULTI_DATA").isEmpty()) {
                                addView.removeAllViews();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONUtils jData = new JSONUtils(jsonArray, i);
                                    addViewCatList(jData);
                                }
                            }
                            // The batch is stored as text so the next loadLocal can draw it
                            // without any network request.
                            sharedPreference.putString("MULTI_DATA", jsonArray.toString());
                        }
                    }
                });


    }














    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending countdown so that no interstitial is requested after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Starts the countdown on each resume until the ad has been shown once; a countdown
        // cancelled by onPause starts over from the full 100 ms.
        if (countDownTimer == null && !adSeen) {
            startTimer();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }


    private void startTimer() {
        // Runs for 100 milliseconds with a 1000 millisecond tick interval, so the whole countdown
        // is shorter than one interval and onFinish follows about 100 ms after start.
        countDownTimer = new CountDownTimer(100, 1000) {
            public void onTick(long millisUntilFinished) {
                Log.d("ASB_NEWS", "TIMER_AD " + millisUntilFinished / 1000);
            }

            public void onFinish() {
                // Set before the ad call so that a later resume does not start another countdown,
                // whatever AD_TYPE is.
                adSeen = true;
                if (Constants.AD_TYPE == Constants.FACEBOOK_AD) {
                    faceBookAd.setInterstitialAd();
                } else if (Constants.AD_TYPE == Constants.GOOGLE_AD) {
                    googleAdMob.setInterstitialAd();
                }
            }

        }.start();
    }













    /*
    ---------------------------------
     SET CAT NEWS
     ---------------------------------
     */
    private void loadLocal() {

        // Posted with a 100 ms delay on a Handler of the calling thread, so the sections are
        // rebuilt after onCreate or onRefresh has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String json = sharedPreference.getString("MULTI_DATA");

                // Both branches start from an empty container, so a redraw does not stack sections
                // on top of old ones.
                addView.removeAllViews();
                if (json.isEmpty()) {
                    // The spinner is set here because this path also runs on first launch, when no
                    // pull gesture has started it.
                    swipeRefreshLayout.setRefreshing(true);

                    // start a fresh batch of category requests
                    count = 0;
                    // A new array rather than a cleared one, so entries from an earlier batch are
                    // not drawn again.
                    jsonArray = new JSONArray();

                    // These eight calls match the count of 8 checked in onResponse, so adding or
                    // removing a category here means changing that number too.
                    getNewsApp("Khabre Jara hatke", "133");
                    getNewsApp("Health", "130");
                    getNewsApp("Religion", "89");
                    getNewsApp("Bollywood", "87");
                    getNewsApp("Business", "129");
                    getNewsApp("Sports", "134");
                    getNewsApp("Technology", "132");
                    getNewsApp("Lifestyle", "147");


                } else {
                    // This local array hides the field, so drawing from the cache leaves the
                    // network batch field untouched.
                    JSONArray jsonArray = Constants.stringToJSONArray(json);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONUtils jData = new JSONUtils(jsonArray, i);
                        addViewCatList(jData);
                    }
                }
            }
        }, 100);
    }








    private void addViewCatList(JSONUtils jsonUtils) {
        // With a null parent, the layout attributes on the XML root are not applied, and addView
        // gives the section default layout parameters instead.
        View view = getLayoutInflater().inflate(R.layout.multi_cat_news_list, null);

        TextView catName = view.findViewById(R.id.catName);
        TextView more = view.findViewById(R.id.more);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        CardView cardLay = view.findViewById(R.id.cardLay);


        // Each section gets its own adapter that holds its category id, which row clicks pass on
        // to NewsDetails.
        RecyclerViewAdapter recyclerViewAdapter = new RecyclerViewAdapter(jsonUtils.getString("id"), 1);
        recyclerView.setLayoutManager(new LinearLayoutManager(thisActivity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(recyclerViewAdapter);


        catName.setText(jsonUtils.getString("name"));

        // A new container goes into cardLay and the helper chosen by AD_TYPE fills it; with any
        // other type it stays empty.
        LinearLayout adsLay = new LinearLayout(thisActivity);
        adsLay.setOrientation(LinearLayout.VERTICAL);
        cardLay.addView(adsLay);

        if (Constants.AD_TYPE == Constants.FACEBOOK_AD) {
            faceBookAd.setFacebookNativeBannerAd(adsLay, R.layout.fb_native_banner2);
        } else if (Constants.AD_TYPE == Constants.GOOGLE_AD) {
            googleAdMob.setUnifiedNativeAd(adsLay, R.layout.admob_native_unified2);
        }
        addView.addView(view);


        // The section is attached before its posts are set. update then replaces the adapter's
        // array and redraws it.
        recyclerViewAdapter.update(jsonUtils.getJSONArray("data"));

        more.setOnClickListener(v -> {
            Intent intent = new Intent(thisActivity, MoreCatNews.class);
            // Passes the id under "catId", the extra MoreCatNews reads to load the whole category.
            intent.putExtra("catId", jsonUtils.getString("id"));
            startActivity(intent);
        });
    }




























    /*
   -------------------------------------------
   RECYCLER VIEW--START
   */
    private class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Always 1 here, the only type onCreateViewHolder inflates.
         */
        private int viewType = 0;
        private String catId = "";
        /**
         * The section's own posts, separate from the activity's field of the same name, and empty
         * until update is called.
         */
        private JSONArray jsonArray = new JSONArray();

        public RecyclerViewAdapter(String catId, int viewType) {
            this.viewType = viewType;
            this.catId = catId;
        }

        /**
         * Replaces the array with the one given and redraws every row.
         */
        public void update(JSONArray jsonArray) {
            this.jsonArray = jsonArray;
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            return viewType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_list2, parent, false);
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
            return jsonArray.length();
        }



        public class MyViewHolder extends RecyclerView.ViewHolder {

            private LinearLayout click;
            private TextView name, title, time;
            private ImageView image;

            private CardView cardAdLay;


            public MyViewHolder(View view) {
                super(view);

                click = view.findViewById(R.id.click);
                title = view.findViewById(R.id.title);
                name = view.findViewById(R.id.name);
                time = view.findViewById(R.id.time);
                image = view.findViewById(R.id.image);
                cardAdLay = view.findViewById(R.id.cardAdLay);
                // Hidden once, when the holder is created. Rows here carry no ads; the section's
                // ad sits in its cardLay instead.
                cardAdLay.setVisibility(View.GONE);
            }


            public void bind(final int position) {
                // Reads the adapter's array rather than the activity's, so each section shows only
                // its own category.
                JSONUtils json = new JSONUtils(jsonArray, position);

                // Html.fromHtml renders the title's markup as styled text.
                title.setText(Html.fromHtml(json.getJSONObject("title").getString("rendered")));
                time.setText(json.getString("modified"));
                name.setText(json.getJSONObject("author_meta").getString("display_name"));
                MyApplication.setImageView(null, image, json.getString("featured_image"));




                click.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(thisActivity, NewsDetails.class);
                        // MULTI_CAT marks this screen as the source for NewsDetails. The category
                        // id comes from the adapter, so it is the id of the section the post was
                        // shown in.
                        intent.putExtra("INTENT_FROM", "MULTI_CAT");
                        intent.putExtra("catId", catId);
                        intent.putExtra("id", json.getString("id"));
                        intent.putExtra("link", json.getString("link"));
                        intent.putExtra("content", json.getJSONObject("content").getString("rendered"));
                        intent.putExtra("image", json.getString("featured_image"));
                        intent.putExtra("title", json.getJSONObject("title").getString("rendered"));
                        intent.putExtra("time", json.getString("modified"));
                        intent.putExtra("display_name", json.getJSONObject("author_meta").getString("display_name"));
                        startActivity(intent);
                    }
                });



            }
        }
    }
    /*
    RECYCLER VIEW--END
   -------------------------------------------
    */
}
