package in.my365.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.cyberagent.AMoAdView;

/**
 * Field holder for detail rows. The package-private fields are read and written directly and stay
 * null until a row assigns them.
 */
final class DetailViewHolder {
    ProgressBar progressBar = null;

    RelativeLayout headerLayout = null;
    ImageView headerImage = null;
    TextView titleLabel = null;
    TextView subtitleLabel = null;
    ImageView thumbnail = null;

    RelativeLayout bodyLayout = null;
    TextView bodyText = null;

    RelativeLayout footerLayout = null;
    TextView countLabel = null;
    TextView timeLabel = null;
    ImageView iconLeft = null;
    ImageView iconRight = null;
    ImageView iconCenter = null;

    RelativeLayout adLayout = null;
    Button actionButton = null;
    TextView actionLabel = null;
    Button secondButton = null;
    TextView secondLabel = null;

    LinearLayout leftPanel = null;
    LinearLayout rightPanel = null;

    TextView leftLabel = null;
    TextView rightLabel = null;
    TextView footLabel = null;
    TextView footLabelTwo = null;
    Button footButton = null;

    RelativeLayout bannerLayout = null;
    ImageView bannerImage = null;
    ImageView bannerIcon = null;

    /**
     * Ad view for rows that carry one; null otherwise.
     */
    AMoAdView adView = null;
}
