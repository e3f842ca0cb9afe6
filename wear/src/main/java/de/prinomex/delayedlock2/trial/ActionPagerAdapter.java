package de.prinomex.delayedlock2.trial;

import android.support.wearable.view.GridPagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.wearable.Wearable;

/**
 * One page per entry of Main's parallel arrays, in one row: the icon above the label. Tapping a
 * page sends its action to the connected nodes and ends the screen.
 */
public class ActionPagerAdapter extends GridPagerAdapter {

    private final Main main;

    public ActionPagerAdapter(Main main) {
        this.main = main;
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    public int getColumnCount(int row) {
        return Main.actions.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int row, final int column) {
        final TextView page = new TextView(main);
        page.setGravity(Gravity.CENTER);
        page.setCompoundDrawablesWithIntrinsicBounds(0, Main.icons[column], 0, 0);
        page.setText(Main.labels[column]);
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The blocking await() calls on pending results must not run on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (String node : main.getConnectedNodes()) {
                            Wearable.MessageApi.sendMessage(main.apiClient, node, Main.actions[column], null).await();
                        }
                        main.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                main.finish();
                            }
                        });
                    }
                }).start();
            }
        });
        container.addView(page);
        return page;
    }
}
