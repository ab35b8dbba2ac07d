// Stand-in for WaterDropListView (medusa.theone.waterdroplistview.view.WaterDropListView): a
// ListView with one header view (pull down past it to refresh) and a footer to load more.
package medusa.theone.waterdroplistview.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class WaterDropListView extends ListView {

    public interface IWaterDropListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final float PULL_RATIO = 1.8f;

    private final TextView headerText;
    private final TextView footerText;
    private final int refreshHeight;
    private final int loadMoreDistance;
    private IWaterDropListViewListener listener;
    private boolean pullLoadEnabled;
    private boolean refreshing;
    private boolean loadingMore;
    private float downY = -1;
    private float lastY = -1;

    public WaterDropListView(Context context) {
        this(context, null);
    }

    public WaterDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float dp = context.getResources().getDisplayMetrics().density;
        refreshHeight = (int) (60 * dp);
        loadMoreDistance = (int) (50 * dp);

        LinearLayout header = new LinearLayout(context);
        headerText = new TextView(context);
        headerText.setGravity(Gravity.CENTER);
        headerText.setTextColor(Color.GRAY);
        header.addView(headerText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // In this stub the header is a plain text line whose height changes. WaterDropListView
        // draws a stretching water drop there instead.
        addHeaderView(header, null, false);

        LinearLayout footer = new LinearLayout(context);
        footerText = new TextView(context);
        footerText.setGravity(Gravity.CENTER);
        footerText.setTextColor(Color.GRAY);
        int pad = (int) (12 * dp);
        footerText.setPadding(0, pad, 0, pad);
        footerText.setText("Load more");
        footerText.setVisibility(View.GONE);
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footer.addView(footerText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addFooterView(footer, null, false);
    }

    public void setWaterDropListViewListener(IWaterDropListViewListener listener) {
        this.listener = listener;
    }

    /** Shows the load-more footer (tap it, or pull up at the end of the list). */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
        if (!enable) {
            loadingMore = false;
        }
    }

    public void stopRefresh() {
        refreshing = false;
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loadingMore = false;
        footerText.setText("Load more");
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                lastY = downY;
                break;
            case MotionEvent.ACTION_MOVE: {
                if (lastY < 0) {
                    downY = ev.getRawY();
                    lastY = downY;
                }
                float delta = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                int shown = headerHeight();
                if (getFirstVisiblePosition() == 0 && !refreshing && (shown > 0 || delta > 0)) {
                    setHeaderHeight((int) Math.max(0, shown + delta / PULL_RATIO));
                    headerText.setText(headerHeight() >= refreshHeight ? "Release to refresh" : "Pull to refresh");
                    setSelection(0);
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                float pulled = downY < 0 ? 0 : ev.getRawY() - downY;
                downY = -1;
                lastY = -1;
                if (!refreshing && headerHeight() > 0) {
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && headerHeight() >= refreshHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                    return true;
                }
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && -pulled >= loadMoreDistance
                        && getLastVisiblePosition() >= getCount() - 1) {
                    startLoadMore();
                }
                break;
            }
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startRefresh() {
        refreshing = true;
        setHeaderHeight(refreshHeight);
        headerText.setText("Refreshing...");
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        if (!pullLoadEnabled || loadingMore || refreshing) {
            return;
        }
        loadingMore = true;
        footerText.setText("Loading...");
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private int headerHeight() {
        return headerText.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = headerText.getLayoutParams();
        lp.height = height;
        headerText.setLayoutParams(lp);
    }
}
