/*
 * Shows one news article and keeps it in step with whichever intent opened or reopened the
 * activity. setView reads the intent and either renders the post straight from its extras or, for
 * notification, trending and search sources, fetches it by id first. Both paths end in setWebView,
 * which fills the header, loads the HTML body into the WebView, refreshes the text for speech and
 * requests two side lists. Those lists are RecyclerViewAdapter instances filled by getNews, and
 * their items reopen this activity with a full post in the extras. Ads, a Taboola feed and a
 * text-to-speech engine are set up once in onCreate; the engine is stopped in onPause and released
 * in onDestroy.
 */
package com.taldavel.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taboola.android.TaboolaWidget;
import com.taboola.android.utils.SdkDetailsHelper;
import com.taldavel.R;
import com.taldavel.services.MyService;
import com.taldavel.utils.Constants;
import com.taldavel.utils.FaceBookAd;
import com.taldavel.utils.GoogleAdMob;
import com.taldavel.utils.JSONUtils;
import com.taldavel.utils.LoadingDialog;
import com.taldavel.utils.MyApplication;
import com.taldavel.utils.SharedPreference;
import com.taldavel.utils.Utils;
import com.taldavel.utils.VolleyRequest;
import com.taldavel.utils.WebJsonService;

import java.util.Locale;

import org.json.JSONArray;

public class NewsDetails extends AppCompatActivity {

    FaceBookAd faceBookAd;
    GoogleAdMob googleAdMob;
    LinearLayout fbAdlay, fbAdlay1;

    TextView title, content, more_news, author_name, time;
    ImageView back, share, image;

    WebView webView;
    /**
     * Read in onCreate for the action tracker; the adapter's item click writes link and rendered
     * here before opening the next article.
     */
    SharedPreference sharedPreference = MyApplication.getAppSharedPreference();
    Activity thisActivity = this;
    NestedScrollView nestedScrollView;
    RecyclerView recyclerView0, recyclerView1, recyclerView2;
    /**
     * Both adapters exist from construction and start empty; view type 0 is the horizontal related
     * list, 1 the vertical list that carries ads.
     */
    RecyclerViewAdapter listAdapter0 = new RecyclerViewAdapter(0);
    RecyclerViewAdapter listAdapter1 = new RecyclerViewAdapter(1);
    TextToSpeech textToSpeech;
    LinearLayout speaker;
    /**
     * Rebuilt by setWebView as title, blank line, body HTML; the speaker click passes it through
     * Html.fromHtml so tags are not read out.
     */
    StringBuilder toSpeak = new StringBuilder();
    /**
     * Set from the rendered post; catId is passed on by the more-news button and newsLink goes
     * into the share text.
     */
    String catId = "", newsLink = "";
    String id;
    /**
     * Fixed category for the second, vertical list, requested whatever the article's own category
     * is.
     */
    String catId2 = "133";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_details);
        MyApplication.setScreenTracker("News Details");

        MyApplication.setActionTracker(sharedPreference.getString("link"),
                sharedPreference.getString("rendered"));

        faceBookAd = new FaceBookAd(thisActivity);
        googleAdMob = new GoogleAdMob(thisActivity);

        nestedScrollView = findViewById(R.id.nestedScrollView);
        fbAdlay = findViewById(R.id.fbAdlay);
        fbAdlay1 = findViewById(R.id.fbAdlay1);
        recyclerView0 = findViewById(R.id.recyclerView0);
        recyclerView1 = findViewById(R.id.recyclerView1);
        webView = findViewById(R.id.webView);
        back = findViewById(R.id.back);
        more_news = findViewById(R.id.more_news);
        author_name = findViewById(R.id.author_name);
        share = findViewById(R.id.share);
        image = findViewById(R.id.image);
        time = findViewById(R.id.time);
        title = findViewById(R.id.title);
        content = findViewById(R.id.content);
        speaker = findViewById(R.id.speaker);

        recyclerView0.setLayoutManager(new LinearLayoutManager(thisActivity, LinearLayoutManager.HORIZONTAL, false));
        recyclerView0.setItemAnimator(new DefaultItemAnimator());
        recyclerView0.setAdapter(listAdapter0);
        recyclerView0.setNestedScrollingEnabled(false);

        recyclerView1.setLayoutManager(new LinearLayoutManager(thisActivity));
        recyclerView1.setItemAnimator(new DefaultItemAnimator());
        recyclerView1.setNestedScrollingEnabled(false);
        recyclerView1.setAdapter(listAdapter1);

        // The share text joins the displayed title, the article link, the app name and a store
        // link built from this package name; the chooser lets the user pick the target app.
        share.setOnClickListener(view -> {
            String shareBody = title.getText().toString() + "\n" + newsLink + "\nvia " + getString(R.string.app_name) + " app" +
                    "\nडाउनलोड करें" + "\nhttps://play.google.com/store/apps/details?id=" + getPackageName();
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Share link!"));
        });

        back.setOnClickListener(view -> onBackPressed());

        // Runs after the view lookups and list setup because setWebView writes to those views and
        // starts requests that update both adapters.
        setView(getIntent());

        // catId is read at click time, so the button uses the category of the post currently
        // shown, including one loaded later by getNews(String) or onNewIntent.
        more_news.setOnClickListener(view -> {
            Intent i = new Intent(thisActivity, MoreCatNews.class);
            i.putExtra("catId", catId);
            startActivity(i);
        });


        // Initialisation is asynchronous; the UK locale is set only once the engine reports a
        // status other than ERROR.
        textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR) {
                    textToSpeech.setLanguage(Locale.UK);
                }
            }
        });

        speaker.setOnClickListener(view -> {
            // QUEUE_FLUSH drops anything still being spoken, so a second tap restarts from the
            // title.
            textToSpeech.speak(Html.fromHtml(toSpeak.toString()).toString(), TextToSpeech.QUEUE_FLUSH, null);
        });

        // The two ad slots are filled by whichever network Constants.AD_TYPE selects; any other
        // value adds nothing here.
        if (Constants.AD_TYPE == Constants.FACEBOOK_AD) {
            faceBookAd.setFaceBookBanner50Height(fbAdlay);
            faceBookAd.setFacebookNativeAd(fbAdlay1);
        } else if (Constants.AD_TYPE == Constants.GOOGLE_AD) {
            googleAdMob.setGoogleAdSmartBanner(fbAdlay);
            googleAdMob.setGoogleAdMediumBanner(fbAdlay1);
        }


        buildBelowArticleWidget(thisActivity);
    }

    /**
     * Configures the feed from fixed page and placement values, sizes it, then fetches;
     * fetchContent comes last so the request uses the settings above.
     */
    private void buildBelowArticleWidget(final Context context) {
        TaboolaWidget feedWidget = findViewById(R.id.taboola_feed);

        feedWidget
                .setPublisher("YOUR_TABOOLA_PUBLISHER_ID")
                .setPageType("article")
                .setPageUrl("public-web-url-which-reflects-the-current-content")
                .setPlacement("Below Article Thumbnails")
                .setMode("alternating-thumbnails-a")
                .setTargetType("mix")
                .setInterceptScroll(true);


        // the feed is given twice the screen height
        int height = 2 * SdkDetailsHelper.getDisplayHeight(context);
        ViewGroup.LayoutParams params = feedWidget.getLayoutParams();
        // With no layout params yet, new LinearLayout params give full width and the computed
        // height; otherwise only the height is changed in place. For a 1920-pixel display the feed
        // gets 3840 pixels.
        if (params == null) {
            feedWidget.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        } else {
            params.height = height;
        }

        feedWidget.fetchContent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Reusing this instance, setView re-renders the views, replaces the speech text and
        // restarts both list requests from the new extras; getIntent still returns the first
        // intent, which onBackPressed reads.
        super.onNewIntent(intent);
        Log.d("NEWS_APP", " onNewIntent");
        setView(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Fills the header views, replaces the text to be read aloud, starts both list requests and
     * renders the body in the WebView. It expects the keys catId, link, content, image, title,
     * time and display_name.
     */
    private void setWebView(JSONUtils post) {
        author_name.setText(post.getString("display_name"));
        title.setText(Html.fromHtml(post.getString("title")));
        time.setText(post.getString("time"));
        MyApplication.setImageView(null, image, post.getString("image"));
        // Kept in the field so the style prefix below can be added before loading.
        contentValue = post.getString("content");

        catId = post.getString("catId");
        newsLink = post.getString("link");

        // Cleared first so a re-render from onNewIntent does not append to the previous article's
        // text.
        toSpeak.setLength(0);
        toSpeak.append(post.getString("title"));
        toSpeak.append("\n\n");
        toSpeak.append(contentValue);

        // The first list follows the post's category and the second always uses catId2; each
        // response arrives later and updates only its own adapter.
        getNews(listAdapter0, catId, "posts?categories=" + catId + "&per_page=10&page=1");
        getNews(listAdapter1, catId2, "posts?categories=" + catId2 + "&per_page=10&page=1");

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(true);

        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());

        // scale images down to the page width
        contentValue = "<style>img{display: inline;height: auto;max-width: 100%;}</style>" + contentValue;
        webView.loadDataWithBaseURL(null, contentValue, "text/html", "UTF-8", null);

        // The plain TextView is hidden because the body is shown only in the WebView.
        content.setVisibility(View.GONE);
    }

    /**
     * Holds the current body HTML; after setWebView it includes the style prefix, while toSpeak
     * keeps the version without it.
     */
    String contentValue;

    /**
     * Every link tapped inside the article is handed to another app as ACTION_VIEW, and one that
     * no app handles is ignored. Returning true keeps the WebView on the article.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("NEWS_APP", "shouldOverrideUrlLoading " + url);

            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.d("NEWS_APP", "onPageStarted " + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d("NEWS_APP", "onPageFinished " + url);
        }
    }

    /**
     * Speech stops when the activity leaves the foreground. The engine is kept for when it returns
     * and released in onDestroy.
     */
    @Override
    public void onPause() {
        if (textToSpeech != null) {
            textToSpeech.stop();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // shutdown frees the engine created in onCreate; unlike stop in onPause, it leaves the
        // engine unusable afterwards.
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // getIntent returns the intent that created the activity, since onNewIntent does not
        // replace it. HOME_PAGE reopens MultiCatNews with the same source tag, NOTI_BAR goes to
        // HomePage, and both finish this screen; any other source uses the default back behaviour.
        if ("HOME_PAGE".equals(getIntent().getStringExtra("INTENT_FROM"))) {
            Intent i = new Intent(thisActivity, MultiCatNews.class);
            i.putExtra("INTENT_FROM", getIntent().getStringExtra("INTENT_FROM"));
            startActivity(i);
            finish();
        } else if ("NOTI_BAR".equals(getIntent().getStringExtra("INTENT_FROM"))) {
            startActivity(new Intent(thisActivity, HomePage.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * The catId parameter shadows the field of the same name, so the adapter and category passed
     * in are the ones updated. Errors and unparsable responses leave the list as it was.
     */
    private void getNews(final RecyclerViewAdapter listAdapter, final String catId, String exUrl) {
        new VolleyRequest().getResponse(exUrl, new VolleyRequest.OnStringResponseListner() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    // update stores the array and category, then notifies the list so it redraws.
                    listAdapter.update(jsonArray, catId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    /**
     * The loading dialog is shown for the request and hidden in both callbacks. Response fields
     * are copied into the keys setWebView expects: content.rendered becomes content,
     * featured_image image, modified time, and author_meta.display_name display_name.
     */
    private void getNews(String id) {
        LoadingDialog.show(thisActivity);
        new VolleyRequest().getResponse("posts/" + id, new VolleyRequest.OnStringResponseListner() {
            @Override
            public void onResponse(String response) {
                LoadingDialog.hide();
                JSONUtils jsobj = new JSONUtils(response);
                JSONUtils jo = new JSONUtils();

                // Takes the first entry of the post's categories; an empty result triggers the
                // fallback below.
                String categories = jsobj.getString("categories", 0);

                // fall back to category 5 when the post has none
                if (categories.isEmpty()) {
                    jo.put("catId", "5");
                } else {
                    jo.put("catId", categories);
                }

                jo.put("id", jsobj.getString("id"));
                jo.put("link", jsobj.getString("link"));
                jo.put("content", jsobj.getJSONObject("content").getString("rendered"));
                jo.put("image", jsobj.getString("featured_image"));
                jo.put("title", jsobj.getJSONObject("title").getString("rendered"));
                jo.put("time", jsobj.getString("modified"));
                jo.put("display_name", jsobj.getJSONObject("author_meta").getString("display_name"));
                setWebView(jo);
                // setView hid the scroll view before the request, so it is shown again only once
                // the post is rendered; on error it stays hidden.
                nestedScrollView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(String message) {
                LoadingDialog.hide();
                Utils.alertError(thisActivity, message, false);
            }
        });
    }

    /**
     * Asks the service named getTrendingNewsApp for page 1 with 10 items. A status of "1" reads
     * the data array into a local variable; any other status shows the server message, and a
     * request error shows the error text.
     */
    public void getTrendingNewsApp() {
        JSONUtils jsonUtils = new JSONUtils();
        jsonUtils.put("page", 1);
        jsonUtils.put("item", 10);

        WebJsonService webJsonService = new WebJsonService("getTrendingNewsApp", jsonUtils);

        webJsonService.setResponseListner(response -> {
            JSONArray jsonArray = new JSONArray();
            if (response.getString("status").equals("1")) {
                jsonArray = response.getJSONArray("data");
            } else {
                Utils.toast(response.getString("message"));
            }

        }, (code, error) -> {
            Utils.toast(error);
        });
    }

    private void setView(Intent intent) {

        // Stored in the field even for sources whose extras carry the full post.
        id = intent.getStringExtra("id");
        // Without an id nothing is rendered, and the views keep whatever they showed before.
        if (id == null || id.isEmpty()) {
            Utils.toast(thisActivity, "POST ID Error");
            return;
        }

        // Notification taps: normal starts MyService, while image cancels the notification whose
        // id came in NOTI_ID, using 0 when that extra is absent.
        if (intent.getStringExtra("NOTI_TYPE_CLICK") != null) {
            if (intent.getStringExtra("NOTI_TYPE_CLICK").equals("normal")) {
                MyService.startService(thisActivity);
            } else if (intent.getStringExtra("NOTI_TYPE_CLICK").equals("image")) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(intent.getIntExtra("NOTI_ID", 0));
            }
        }

        // these sources only pass the post id, so the post is fetched from the server
        String intentFrom = intent.getStringExtra("INTENT_FROM");
        // An absent tag becomes empty, so the equals checks below need no null test and the else
        // branch is taken.
        intentFrom = intentFrom != null ? intentFrom : "";
        if (intentFrom.equals("NOTI_BAR") || intentFrom.equals("NOTI_PAGE")
                || intentFrom.equals("TREND_NEWS") || intentFrom.equals("SEARCH_PAGE")) {

            nestedScrollView.setVisibility(View.GONE);
            getNews(id);

        } else {

            // Any other source, including NEWS_PAGE from the list items below, sends the whole
            // post in the extras, so it is rendered at once without a request.
            JSONUtils jo = new JSONUtils();
            jo.put("catId", intent.getStringExtra("catId"));
            jo.put("id", intent.getStringExtra("id"));
            jo.put("link", intent.getStringExtra("link"));
            jo.put("content", intent.getStringExtra("content"));
            jo.put("image", intent.getStringExtra("image"));
            jo.put("title", intent.getStringExtra("title"));
            jo.put("time", intent.getStringExtra("time"));
            jo.put("display_name", intent.getStringExtra("display_name"));
            setWebView(jo);
        }
    }


    /**
     * One adapter class serves both lists; the view type is fixed per instance, so every row in a
     * list uses the same layout.
     */
    private class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private JSONArray jsonArray = new JSONArray();
        private String catId = "";
        private int viewType;

        /**
         * Used by getNews; the category is kept so item clicks pass it on to the next article.
         */
        public void update(JSONArray jsonArray, String catId) {
            this.catId = catId;
            this.jsonArray = jsonArray;
            notifyDataSetChanged();
        }

        /**
         * Replaces only the array, keeps catId and sends no change notification.
         */
        public void update(JSONArray jsonArray) {
            this.jsonArray = jsonArray;
        }

        public RecyclerViewAdapter(int viewType) {
            this.viewType = viewType;
        }

        @Override
        public int getItemViewType(int position) {
            return viewType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 0 inflates the related-news row and type 1 the category row; both are bound
            // through MyViewHolder.
            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.related_news_list, parent, false);
                return new MyViewHolder(view);
            } else if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cat_news_list_2, parent, false);
                return new MyViewHolder(view);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof MyViewHolder) {
                ((MyViewHolder) holder).bind(position);
            }

        }

        @Override
        public int getItemCount() {
            // Zero until the first update, so each list stays empty while its request is pending.
            return jsonArray.length();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView title, name, time;
            private ImageView image;
            private LinearLayout click;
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
                // Wraps the post at this position; the fields below are read in the same server
                // shape that getNews(String) maps.
                final JSONUtils jo = new JSONUtils(jsonArray, position);

                title.setText(Html.fromHtml(jo.getJSONObject("title").getString("rendered")));
                time.setText(jo.getString("modified"));
                name.setText(jo.getJSONObject("author_meta").getString("display_name"));
                MyApplication.setImageView(null, image, jo.getString("featured_image"));
                click.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the tapped post as a new NewsDetails with every field in the
                        // extras, tagged NEWS_PAGE so setView renders it without fetching.
                        Intent i = new Intent(thisActivity, NewsDetails.class);
                        i.putExtra("INTENT_FROM", "NEWS_PAGE");
                        i.putExtra("id", jo.getString("id"));
                        i.putExtra("catId", catId);

                        i.putExtra("link", jo.getString("link"));
                        // Saved before starting the activity because the new instance's onCreate
                        // reads these keys for its action tracker.
                        sharedPreference.putString("link", jo.getString("link"));
                        sharedPreference.putString("rendered", jo.getJSONObject("content").getString("rendered"));
                        i.putExtra("content", jo.getJSONObject("content").getString("rendered"));
                        i.putExtra("image", jo.getString("featured_image"));
                        i.putExtra("title", jo.getJSONObject("title").getString("rendered"));
                        i.putExtra("time", jo.getString("modified"));
                        i.putExtra("display_name", jo.getJSONObject("author_meta").getString("display_name"));
                        startActivity(i);
                        // Finishing here means pressing back from the new article does not return
                        // to this one.
                        finish();
                    }
                });


                // the vertical list shows an ad after every AD_REPEAT items
                if (viewType == 1) {
                    // Holders are recycled, so any ad added for an earlier position is removed
                    // before deciding again.
                    cardAdLay.removeAllViews();

                    // Counts positions from one: with an AD_REPEAT of 3, positions 2, 5 and 8 get
                    // an ad, while 0, 1, 3 and 4 hide the slot.
                    if ((position + 1) % Constants.AD_REPEAT == 0) {
                        // A fresh vertical container is handed to the ad loader on each qualifying
                        // bind.
                        final LinearLayout linearLayout = new LinearLayout(thisActivity);
                        linearLayout.setOrientation(LinearLayout.VERTICAL);
                        cardAdLay.addView(linearLayout);
                        if (Constants.AD_TYPE == Constants.GOOGLE_AD) {
                            cardAdLay.setVisibility(View.VISIBLE);
                            googleAdMob.setUnifiedNativeAd(linearLayout, R.layout.admob_native_unified2);
                        } else if (Constants.AD_TYPE == Constants.FACEBOOK_AD) {
                            cardAdLay.setVisibility(View.VISIBLE);
                            faceBookAd.setFacebookNativeBannerAd(linearLayout, R.layout.fb_native_banner2);
                        } else {
                            cardAdLay.setVisibility(View.GONE);
                        }
                    } else {
                        cardAdLay.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
}
