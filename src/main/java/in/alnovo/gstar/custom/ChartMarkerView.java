/*
 * Chart marker that fills a tooltip layout from the highlighted entry and places itself centred
 * above the touch point. With showDate true it shows the two raw entry values in separate views;
 * with false it hides the icon and x view and writes one value plus a formatted date into a single
 * text view.
 */
package in.alnovo.gstar.custom;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import in.alnovo.gstar.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ChartMarkerView extends MarkerView {

    private TextView valueText;
    private boolean showDate;

    public ChartMarkerView(Context context, boolean showDate) {
        super(context, R.layout.view_line_chart_tooltip);
        valueText = (TextView) findViewById(R.id.txt_value);
        this.showDate = showDate;
    }

    @Override
    public MPPointF a(float xpos, float ypos) {
        MPPointF offset = null;
        try {
            // Integer division centres it horizontally, e.g. width 101 gives -50; dividing the
            // height by 1.15 lifts it by about 87% of its height, e.g. height 115 gives -100.
            offset = new MPPointF(-(getWidth() / 2), (float) (-getHeight() / 1.15));
        } catch (Exception e) {
            offset = super.a(xpos, ypos);
        }
        return offset;
    }

    @Override
    public void a(Entry e, Highlight highlight) {

        findViewById(R.id.img_icon).setVisibility(showDate ? View.VISIBLE : View.GONE);
        findViewById(R.id.txt_x).setVisibility(showDate ? View.VISIBLE : View.GONE);

        if (showDate) {
            valueText.setText(String.valueOf(e.b()));
            ((TextView) findViewById(R.id.txt_x)).setText(String.valueOf(e.h()));
        } else {
            // The e.h() value is read as milliseconds since the epoch, so text that is not a whole
            // number makes parseLong throw.
            String dtStart = new SimpleDateFormat("dd MMMM yyyy").format(new Date(Long.parseLong(e.h().toString())));
            valueText.setText(String.valueOf(e.b()) + "\n" + dtStart);
        }
        super.a(e, highlight);
    }
}
