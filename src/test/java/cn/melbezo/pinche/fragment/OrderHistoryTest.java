/*
 * Tests the orders tab of MainActivity in the UI. Each test seeds the test server with the
 * AppTestBase helpers (appLogin, serverLogin, certify, route, boardedOrder), then starts the
 * activity and moves through it with the tab button and the title-bar switch. Because loading is
 * asynchronous, the checks are Callables that waitFor polls until the wrapped list adapters and
 * the total text views reach the expected values. Row positions count header views, and the last
 * adapter position holds the load-more footer.
 */
package cn.melbezo.pinche.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import cn.melbezo.pinche.AppTestBase;
import cn.melbezo.pinche.R;
import cn.melbezo.pinche.activity.CustomerOrderDetailActivity;
import cn.melbezo.pinche.activity.DriverOrderDetailActivity;
import cn.melbezo.pinche.activity.MainActivity;
import cn.melbezo.pinche.view.TabButton;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.concurrent.Callable;

/** The orders tab: rides taken and passengers carried, with their totals, pages and details. */
public class OrderHistoryTest extends AppTestBase {

    /**
     * ME is logged into the app; OTHER takes part only through server calls.
     */
    private static final String ME = "13900000001";
    private static final String OTHER = "13900000002";
    /** One commute, home to work (about 1.4 km): a 5 yuan carpool fare, 13 yuan by taxi. */
    private static final String[] HOME = {"天通苑", "39.90", "116.40"};
    /**
     * Together with HOME, this gives the fares named above, so a taxi ride saves 13 − 5 = 8 yuan.
     */
    private static final String[] WORK = {"望京", "39.91", "116.41"};
    /** The car both users certify (no licence pictures), and when the rides leave. */
    private static final String[] CHECK = {"modelId", "101", "plateNumber", "京A12345", "dlicensePicture", "",
            "vlicensePicture", ""};
    /**
     * Every order in these tests uses this one departure time.
     */
    private static final String TIME = "2030-01-02 08:30:00";

    /**
     * A ListView that has header or footer views wraps its adapter in a HeaderViewListAdapter, so
     * the cast holds only while the list keeps one.
     */
    private static HeaderViewListAdapter adapter(MainActivity main, int list) {
        return (HeaderViewListAdapter) ((ListView) main.findViewById(list)).getAdapter();
    }

    private static Callable<Boolean> counts(final MainActivity main, final int passengerRows, final int driverRows) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // The wrapped adapter counts data rows only, without the header or the load-more
                // footer.
                return adapter(main, R.id.list_passenger_order_history).getWrappedAdapter().getCount() == passengerRows
                        && adapter(main, R.id.list_driver_order_history).getWrappedAdapter().getCount() == driverRows;
            }
        };
    }

    private static Callable<Boolean> totals(final MainActivity main, final String num, final String money) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // The count and the money must both match at once, because a reply may update one
                // view before the other.
                return num.equals(text(main, R.id.tv_car_num)) && money.equals(text(main, R.id.tv_car_fee_reduce));
            }
        };
    }

    private static void openRow(MainActivity main, int list, int i) {
        ListView l = (ListView) main.findViewById(list);
        // performItemClick positions include the header views, so the data index i is shifted past
        // them.
        int position = l.getHeaderViewsCount() + i;
        l.performItemClick(l.getAdapter().getView(position, null, l), position, l.getAdapter().getItemId(position));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ridesAndCarriedPassengersWithTotalsPagesAndDetails() throws Exception {
        String me = appLogin(ME);
        String other = serverLogin(OTHER);
        // Both users certify the same car and post a route in direction 0 between the same two
        // places.
        certify(me, ME, CHECK);
        route(me, "0", HOME, WORK);
        certify(other, OTHER, CHECK);
        route(other, "0", HOME, WORK);
        // Sex 2 makes rows show the name followed by 女士.
        call(other, "saveCustomer", "name", "王芳", "sex", "2");
        String newest = null;
        // Eleven orders is one more than the page of 10, so load-more has exactly one row to
        // append; newest keeps the last id for the detail check.
        for (int i = 0; i < 11; i++) {
            newest = boardedOrder(me, other, TIME, HOME, WORK);
        }

        // The tab opens on the passengers carried: none yet, so the "no orders" background shows.
        final MainActivity main = start(MainActivity.class, null);
        final TabButton tabs = main.getSwitch();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return tabs.getWidth() > 0;
            }
        });
        // The switch must be 160 dp wide, converted to pixels by the screen density, within one
        // pixel.
        assertEquals(160 * main.getResources().getDisplayMetrics().density, tabs.getWidth(), 1);
        main.findViewById(R.id.tab_historyorder).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View bg = main.findViewById(R.id.ll_history_bg);
                return bg != null && bg.getVisibility() == View.VISIBLE;
            }
        });
        View noOrders = main.findViewById(R.id.ll_history_bg);
        assertEquals("载客次数", text(main, R.id.tv_pinche_desc));
        // The title bar's switch holds each of its labels on one line.
        assertEquals(Arrays.asList(1, 1), Arrays.asList(tabs.getLeftButton().getLineCount(), tabs.getRightButton().getLineCount()));

        // Rides taken: the first page of 10, newest first, with the totals (11 rides, 11 x (13 - 5) saved).
        main.getSwitch().getLeftButton().performClick();
        // The background hides as soon as the switch is clicked, before any reply arrives.
        assertEquals(View.GONE, noOrders.getVisibility());
        waitFor(counts(main, 10, 0));
        waitFor(totals(main, "11", "88"));
        assertEquals("成功拼车", text(main, R.id.tv_pinche_desc));
        assertEquals("节省打车费", text(main, R.id.tv_car_fee_desc));
        // The plate 京A12345 shows masked as 京***345.
        assertTrue(row((ListView) main.findViewById(R.id.list_passenger_order_history), 0).containsAll(
                Arrays.asList("王芳女士", "京***345", "A4L", "5元", "已完成")));

        // Load more appends the last ride; the short page ends the list.
        HeaderViewListAdapter passengerRows = adapter(main, R.id.list_passenger_order_history);
        // The last adapter position is the load-more footer, so clicking its view requests the
        // next page.
        passengerRows.getView(passengerRows.getCount() - 1, null, null).performClick();
        waitFor(counts(main, 11, 0));
        // Page two held 1 row, fewer than 10, so the footer is removed.
        assertEquals(0, adapter(main, R.id.list_passenger_order_history).getFootersCount());

        // A passenger carried meanwhile shows when the tab switches back, with the carrying totals.
        String carried = boardedOrder(other, me, TIME, HOME, WORK);
        main.getSwitch().getRightButton().performClick();
        waitFor(counts(main, 11, 1));
        // Carrying one passenger at 5 yuan gives totals of 1 and 5.
        waitFor(totals(main, "1", "5"));
        assertEquals(View.GONE, noOrders.getVisibility());
        // The passenger's phone shows masked, with its first 3 and last 4 digits kept.
        assertTrue(row((ListView) main.findViewById(R.id.list_driver_order_history), 0).containsAll(
                Arrays.asList("王芳女士", "139****0002", "5元", "已完成")));

        // Logging in again reloads each list from its first page.
        appLogin(ME);
        // The rides list falls back from 11 rows to its first page of 10.
        waitFor(counts(main, 10, 1));
        settle();
        // Checking again after settle shows that no late reply appended a page or changed a count.
        assertTrue(counts(main, 10, 1).call());

        // A row opens its order's detail.
        openRow(main, R.id.list_driver_order_history, 0);
        final DriverOrderDetailActivity driverDetail = next(main, DriverOrderDetailActivity.class);
        assertEquals(carried, driverDetail.getIntent().getStringExtra("orderId"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return texts(driverDetail.getWindow().getDecorView()).contains("5元车费已到账");
            }
        });
        main.getSwitch().getLeftButton().performClick();
        // Rows are newest first, so row 0 is the last order created in the loop above.
        openRow(main, R.id.list_passenger_order_history, 0);
        CustomerOrderDetailActivity rideDetail = next(main, CustomerOrderDetailActivity.class);
        assertEquals(newest, rideDetail.getIntent().getStringExtra("orderId"));
        // The history extra tells the detail screen that it was opened from this tab.
        assertTrue(rideDetail.getIntent().getBooleanExtra("history", false));
    }

    @Test
    public void passengersCarriedShowOnLoginAfterAnEmptyList() throws Exception {
        String me = certify(appLogin(ME), ME, CHECK);
        route(me, "0", HOME, WORK);
        final MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.tab_historyorder).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.ll_history_bg) != null && main.findViewById(R.id.ll_history_bg).isShown();
            }
        });
        String other = certify(serverLogin(OTHER), OTHER, CHECK);
        route(other, "0", HOME, WORK);
        // Both orders are created on the server while the app still shows the empty background.
        boardedOrder(other, me, TIME, HOME, WORK);
        boardedOrder(me, other, TIME, HOME, WORK);
        // The login reloads both lists; only the one that shows is shown, and the other's reply leaves it.
        appLogin(ME);
        waitFor(counts(main, 1, 1));
        assertTrue(main.findViewById(R.id.list_driver_order_history).isShown());
        // The rides list stays hidden even though its reply filled it, because the switch still
        // shows the carried side.
        assertEquals(View.GONE, main.findViewById(R.id.list_passenger_order_history).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_history_bg).getVisibility());
    }
}
