/*
 * Shared helpers for the pay tests. login applies server settings, then consents, inits and logs a
 * guest in. pay builds the game's pay command. topUp creates a coin order for the logged-in user
 * and has the server mark it paid, so it counts toward the month's total. idCard builds an ID
 * number with a valid check character for a given age. Subclasses pass login's output to topUp,
 * which parses the user from it.
 */
package com.game.sdk.service.pay;

import com.torsavia.gaiaadventure.AppTest;
import com.torsavia.gaiaadventure.GameStart;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Base of the pay tests: a logged-in guest, the game's pay call, the orders the server made. */
public abstract class PayFlow extends AppTest {
    protected static final String RESULT = "OnPayResult ";

    /** The game's pay call for cpOrderID cp1 at this price (in hundredths). */
    protected static String pay(int price) {
        // Price is in hundredths, so pay(600) asks for 6.00.
        return "unity pay {\"productID\":\"p1\",\"productName\":\"Gem\",\"price\":" + price
                + ",\"serverID\":\"s1\",\"roleID\":\"r1\",\"cpOrderID\":\"cp1\"}";
    }

    /** The server settings given, consent, init and a silent (guest) login; answers what was printed. */
    protected String login(String... settings) throws Exception {
        for (String s : settings) {
            host.run("set " + s);
        }
        return host.run("set loginType silent", "tap 同意并继续", INIT, "unity login");
    }

    /** The last order ID in what was printed (a pay page's address). */
    protected static String orderID(String out) {
        Matcher m = Pattern.compile("orderID=(\\d+)").matcher(out);
        String id = null;
        // Keeps looping to the last match, so output holding several pay pages yields the newest
        // order ID; it answers null when there is none.
        while (m.find()) {
            id = m.group(1);
        }
        return id;
    }

    /** Tops up the logged-in user's coins (price / 10) as the user-center page does, paid by this test. */
    protected static void topUp(String loginOut, int price) throws Exception {
        // Parses from the first brace after OnLoginSuc to the end of that line, the user JSON the
        // game received.
        JSONObject user = new JSONObject(loginOut.substring(loginOut.indexOf('{', loginOut.indexOf("OnLoginSuc"))).split("\n")[0]);
        try (InputStream in = new URL(GameStart.server().url() + "/page/coin/create?appID=1&payType=3&price=" + price
                + "&uid=" + user.getString("userID") + "&token=" + user.getString("token")).openStream()) {
            // The server returns the new order under data.orderID; marking it paid makes it count
            // as spent.
            String id = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data").getString("orderID");
            GameStart.server().markPaid(id);
        }
    }

    /** A valid resident ID number of someone born on the first of this month, years ago. */
    protected static String idCard(int years) {
        // Day 1 puts this year's birthday on or before today, so the age is exactly years. For
        // example, years 12 gives the first of this month, twelve years back.
        LocalDate birth = LocalDate.now().minusYears(years).withDayOfMonth(1);
        // LocalDate prints as yyyy-MM-dd, so dropping the dashes leaves eight date digits; with
        // the fixed prefix and suffix that makes 17 digits.
        String id = "110101" + birth.toString().replace("-", "") + "123";
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        // The weighted sum of the 17 digits, taken mod 11, indexes this string to pick the check
        // character; a remainder of 2 gives X.
        return id + "10X98765432".charAt(sum % 11);
    }
}
