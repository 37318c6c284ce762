/*
 * Plain holder of view references for one diary row: a progress bar, header, text, photo, like and
 * comment controls and counts, and an ad area, with no methods or logic.
 */
package in.my365.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.cyberagent.AMoAdView;

/**
 * Field holder for diary rows. The package-private fields are read and written directly and stay
 * null until a row assigns them.
 */
final class DiaryViewHolder {
    ProgressBar progressBar = null;

    RelativeLayout headerLayout = null;
    ImageView avatar = null;
    TextView nameLabel = null;
    TextView dateLabel = null;
    ImageView dateBadge = null;

    RelativeLayout countsLayout = null;
    TextView textLabel = null;

    RelativeLayout photoFrameLayout = null;
    TextView bigTextLabel = null;
    TextView timeLabel = null;
    ImageView photoView = null;
    ImageView photoFrame = null;
    ImageView unseenMark = null;

    RelativeLayout adLayout = null;
    Button likeButton = null;
    TextView likeCountLabel = null;
    Button commentButton = null;
    TextView commentCountLabel = null;

    LinearLayout likersPanel = null;
    LinearLayout commentsPanel = null;

    TextView viewCountLabel = null;
    TextView viewsLabel = null;
    TextView likesLabel = null;
    TextView commentsLabel = null;
    Button menuButton = null;

    RelativeLayout likesBanner = null;
    ImageView tagImage = null;
    ImageView adLoadingIcon = null;

    /**
     * The only field typed outside the Android widget set; like the others, it is null until
     * assigned.
     */
    AMoAdView adView = null;
}
