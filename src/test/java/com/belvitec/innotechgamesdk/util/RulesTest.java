/*
 * Robolectric tests of the SDK's helpers: dealError's code-to-message table, DateUtil's formats
 * and calendar checks, the parameter signature, the ORM's table and column naming with
 * SugarCursor's id column, and DialogUtils' button behaviour. Each test stands alone; only the
 * error and dialog tests launch the game activity, since they need a Context for strings, toasts
 * and windows.
 */
package com.belvitec.innotechgamesdk.util;

import android.content.DialogInterface;
import android.database.MatrixCursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.apiservice.InnotechMethod;
import com.belvitec.innotechgamesdk.model.AccountModel;
import com.belvitec.innotechgamesdk.orm.dsl.Column;
import com.belvitec.innotechgamesdk.orm.dsl.Table;
import com.belvitec.innotechgamesdk.orm.util.NamingHelper;
import com.belvitec.innotechgamesdk.orm.util.SugarCursor;
import com.quadelor.GameHarness;
import com.quadelor.QuadeLor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The rules the login screens rest on, and the SDK's utilities. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void dealErrorGivesEachCodeItsMessage() throws Exception {
        QuadeLor game = GameHarness.launch();
        // Pairs of server error code and the string resource that should be shown for it; 104047
        // is paired with the generic login error, not its own string.
        int[][] codes = {{10400, R.string.invalidate_refresh_token}, {10401, R.string.error_401},
                {10403, R.string.error_403}, {10404, R.string.error_404}, {10500, R.string.error_500},
                {104041, R.string.error_4041}, {104042, R.string.error_4042}, {104043, R.string.error_4043},
                {104044, R.string.error_4044}, {104045, R.string.error_4045}, {104046, R.string.error_4046},
                {104047, R.string.error_login}};
        for (int[] code : codes) {
            final List<Object> got = new ArrayList<>();
            InnotechMethod.dealError(game, code[0], (c, msg, result) -> {
                got.add(c);
                got.add(msg);
            });
            String msg = game.getString(code[1]);
            // Every code in the table reaches the listener as 10400 except 104047, which reaches
            // it as 400000; the same message also appears as a toast.
            assertEquals(code[0] == 104047 ? 400000 : 10400, got.get(0));
            assertEquals(msg, got.get(1));
            assertEquals(msg, ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void dates() throws Exception {
        java.util.Date day5 = new java.text.SimpleDateFormat("yyyy-MM-dd").parse("2024-03-05");
        // A null or empty pattern falls back to yyyy-MM-dd.
        assertEquals("2024-03-05", DateUtil.DateToString(day5, null));
        assertEquals("2024-03-05", DateUtil.DateToString(day5, ""));
        assertTrue(DateUtil.getCurrentDateString().matches("\\d{4}-\\d{2}-\\d{2}"));
        assertTrue(DateUtil.getCurrentDateString(null).matches("\\d{4}-\\d{2}-\\d{2}"));
        assertEquals("03/05", DateUtil.changeDateFormat1("2024-03-05"));
        assertEquals("03月05日", DateUtil.changeDateFormat2("2024-03-05"));
        // 2024-03-03 fell on a Sunday, so this pins both the weekday names and where the week
        // starts.
        assertEquals("星期天", DateUtil.dayForWeek("2024-03-03"));
        assertEquals("星期一", DateUtil.dayForWeek("2024-03-04"));
        assertEquals("日", DateUtil.numberForWeek("7"));
        // Numbers outside 1 to 7 map to an empty string.
        assertEquals("", DateUtil.numberForWeek("8"));
        // Exactly seven days apart is not more than a week; one second later is.
        assertFalse(DateUtil.moreThanAWeek("2024/03/01 00:00:00", "2024/03/08 00:00:00"));
        assertTrue(DateUtil.moreThanAWeek("2024/03/01 00:00:00", "2024/03/08 00:00:01"));
        long now = System.currentTimeMillis();
        assertTrue(DateUtil.isToday(now) && DateUtil.isThisMonth(now) && DateUtil.isThisWeek(now));
        assertFalse(DateUtil.isToday(now - 2 * 86400000L));
        assertFalse(DateUtil.isThisMonth(now - 40 * 86400000L));
        // Same week number and weekday one week-year back, so a check that ignored the year would
        // wrongly call it this week.
        java.util.Calendar yearAgo = java.util.Calendar.getInstance(); // this week's number, a year ago
        yearAgo.setWeekDate(yearAgo.getWeekYear() - 1, yearAgo.get(java.util.Calendar.WEEK_OF_YEAR), java.util.Calendar.MONDAY);
        assertFalse(DateUtil.isThisWeek(yearAgo.getTimeInMillis()));
        int day = DateUtil.getCurrentDay();
        assertTrue(day >= 1 && day <= 7);
        // An unparsable time gives -2; midnight is never later than now, so the result is 0 or
        // less.
        assertEquals(-2, DateUtil.compareTimeByNow("noon"));
        assertTrue(DateUtil.compareTimeByNow("00:00") <= 0);
    }

    @Test
    public void signIsTheServersAndFollowsEveryValue() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("b", "ab");
        params.put("a", "中");
        // Values are Base64-encoded as UTF-8 ("ab" gives "YWI=", "中" gives "5Lit"), keys are
        // sorted into JSON, a fixed prefix is added and the whole string is MD5-hashed.
        String sign = ParamsUtils.getSign(params);
        assertEquals(MD5Util.md5("SIGN_PREFIX_PLACEHOLDER{\"a\":\"5Lit\",\"b\":\"YWI=\"}"), sign);
        Map<String, String> reversed = new LinkedHashMap<>();
        reversed.put("b", "ab");
        reversed.put("a", "中");
        // Insertion order does not matter because keys are sorted, while changing a single value
        // changes the signature.
        assertEquals(sign, ParamsUtils.getSign(reversed));
        params.put("b", "ac");
        assertNotEquals(sign, ParamsUtils.getSign(params));
    }

    /**
     * The annotation names override the derived names; htmlParser has none, so it falls back to
     * the default conversion.
     */
    @Table(name = "T_NAMED")
    static class Named {
        @Column(name = "col_x")
        String anything;
        String htmlParser;
    }

    @Table
    static class UserInfoRecord {
    }

    @Test
    public void sqlNames() throws Exception {
        // camelCase becomes upper snake case; a run of capitals stays one word (HTML_PARSER),
        // digits stay with the preceding letters, existing underscores are dropped, "_ID" maps to
        // "_id" and "" stays "".
        assertEquals("USER_NAME", NamingHelper.toSQLNameDefault("userName"));
        assertEquals("HTML_PARSER", NamingHelper.toSQLNameDefault("HTMLParser"));
        assertEquals("FIELD1_NAME", NamingHelper.toSQLNameDefault("field1Name"));
        assertEquals("AB", NamingHelper.toSQLNameDefault("a_b"));
        assertEquals("_id", NamingHelper.toSQLNameDefault("_ID"));
        assertEquals("", NamingHelper.toSQLNameDefault(""));
        assertEquals("ACCOUNT_MODEL", NamingHelper.toSQLName(AccountModel.class));
        assertEquals("T_NAMED", NamingHelper.toSQLName(Named.class));
        assertEquals("USER_INFO_RECORD", NamingHelper.toSQLName(UserInfoRecord.class));
        assertEquals("col_x", NamingHelper.toSQLName(Named.class.getDeclaredField("anything")));
        assertEquals("HTML_PARSER", NamingHelper.toSQLName(Named.class.getDeclaredField("htmlParser")));

        // SugarCursor answers "_id" with the ID column's index 1, but the literal "_ID" is not
        // mapped and makes getColumnIndexOrThrow throw.
        SugarCursor cursor = new SugarCursor(new MatrixCursor(new String[]{"NAME", "ID"}));
        assertEquals(1, cursor.getColumnIndex("_id"));
        assertEquals(1, cursor.getColumnIndexOrThrow("_id"));
        assertEquals(0, cursor.getColumnIndexOrThrow("NAME"));
        try {
            cursor.getColumnIndexOrThrow("_ID");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        cursor.close();
    }

    @Test
    public void dialogButtonsCloseThenCallTheirListeners() throws Exception {
        QuadeLor game = GameHarness.launch();
        final List<Integer> clicks = new ArrayList<>();
        DialogInterface.OnClickListener listener = (d, which) -> clicks.add(which);
        DialogUtils.showDialog(game, "Title", "scr message", "Yes", "No", listener, listener, false, false);
        assertEquals("scr message", ((TextView) DialogUtils.dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Yes", DialogUtils.dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("No", DialogUtils.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        DialogUtils.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the posted work, after which the dialog is closed and the
        // listener has been called with the button id.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(DialogUtils.dialog.isShowing());
        assertEquals(DialogInterface.BUTTON_NEGATIVE, (int) clicks.get(0));

        // The one-message form labels the positive button "Confirm" and hides the negative button.
        DialogUtils.showDialog(game, "scr only", listener, true, true);
        assertEquals("Confirm", DialogUtils.dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(View.GONE, DialogUtils.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        DialogUtils.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(DialogUtils.dialog.isShowing());
        assertEquals(DialogInterface.BUTTON_POSITIVE, (int) clicks.get(1));

        // This form has no listener, so clicking closes the dialog while the click count stays at
        // 2.
        DialogUtils.showDialog_OneB(game, "scr one", "OK", false, false);
        assertEquals("OK", DialogUtils.dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        DialogUtils.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(DialogUtils.dialog.isShowing());
        assertEquals(2, clicks.size());

        TextView own = new TextView(game);
        // A dialog built around the caller's own view hides the positive button; the view is
        // attached once the main looper has idled.
        DialogUtils.showDialog(game, own, false, false);
        assertTrue(DialogUtils.dialog.isShowing());
        assertEquals(View.GONE, DialogUtils.dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(own.isAttachedToWindow());
    }
}
