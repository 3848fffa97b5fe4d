/*
 * Exercises the small utilities. It covers BigDecimal cut to a fixed scale, date text parsing and
 * formatting, array joining, DES, MD5 and IP rules, and the option helper's branches. It also runs
 * a directory comparison that sorts relative file names into changed, added and deleted lists.
 */
package com.drasatro.frame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drasatro.frame.core.MXOptions;
import com.drasatro.frame.file.MXCompareFileHelper;
import com.drasatro.frame.utils.MXUtilsArray;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDES;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.frame.utils.MXUtilsMD5;
import com.drasatro.frame.utils.MXUtilsNetwork;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void bigDecimalCutsTowardsFloor() {
        // A whole number is padded to two decimals.
        assertEquals("3.00", MXUtilsBigDecimal.bigDecimal2String_2(new BigDecimal("3")));
        // 2.799 becomes 2.79 and not 2.80, because digits past the scale are dropped toward floor.
        assertEquals("2.79", MXUtilsBigDecimal.bigDecimal2String_2(new BigDecimal("2.799")));
        // Floor goes down for negative values, so -2.71 at one decimal gives -2.8 and not -2.7.
        assertEquals("-2.8", MXUtilsBigDecimal.bigDecimal2String_1(new BigDecimal("-2.71")));
        // Text that is not a number gives the zero constant instead of an error.
        assertEquals(MXUtilsBigDecimal.BIG_DECIMAL_ZERO, MXUtilsBigDecimal.getBigDecimal(" - "));
    }

    @Test
    public void dateTextRoundTrips() {
        long time = MXUtilsDateTime.string2LongDate("2024-02-29 23:59:58", MXUtilsDateTime.DATE_YMDHMS);
        assertEquals("2024-02-29 23:59:58", MXUtilsDateTime.date2String(time, MXUtilsDateTime.DATE_YMDHMS));
        assertEquals("1969年12月31日", MXUtilsDateTime.date2String(-1000 - MXUtilsDateTime.TIME_OFF_SET, MXUtilsDateTime.DATE_YMD_CHINA));
        // 3725 seconds is 3600 + 120 + 5, which is one hour, two minutes and five seconds.
        assertEquals("01:02:05", MXUtilsDateTime.getTime(0, 3725));
    }

    @Test
    public void dateTextDropsMilliseconds() {
        long time = MXUtilsDateTime.string2LongDate("2024-02-29 23:59:59", MXUtilsDateTime.DATE_YMDHMS);
        // Adding 999 ms stays within the same second, so the text does not change.
        assertEquals("2024-02-29 23:59:59", MXUtilsDateTime.date2String(time + 999, MXUtilsDateTime.DATE_YMDHMS));
    }

    @Test
    public void arraysCombineInOrder() {
        // The second array's items follow the first's, both for bytes and for objects.
        assertArrayEquals(new byte[]{1, 2, 3}, MXUtilsArray.combineArray(new byte[]{1, 2}, new byte[]{3}));
        assertArrayEquals(new String[]{"a", "b"}, MXUtilsArray.combineArray(new String[]{"a"}, new String[]{"b"}));
    }

    @Test
    public void desMd5AndIpRules() {
        String secret = MXUtilsDES.encrypt("app-secret", "KEY_1234");
        assertEquals("app-secret", MXUtilsDES.decrypt(secret, "KEY_1234"));
        // a value stored in plain text does not decrypt
        assertNull(MXUtilsDES.decrypt("app-secret", "KEY_1234"));
        // This is the widely known MD5 of the text 123456.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", MXUtilsMD5.getMD5Code("123456"));
        assertTrue(MXUtilsNetwork.isIp("192.168.1.100"));
        // 256 is above the octet range, and MXCP01 is not dotted digits.
        assertTrue(!MXUtilsNetwork.isIp("256.1.1.1") && !MXUtilsNetwork.isIp("MXCP01"));
    }

    @Test
    public void optionsRunTheMatchingBranch() {
        List<String> out = new ArrayList<>();
        // IfNotNullT passes the value to then_ and skips else_, while IfNotNull(null) runs only
        // the else_ branch.
        MXOptions.IfNotNullT("x").then_(out::add).else_(v -> out.add("else"));
        MXOptions.IfNotNull(null).then_(() -> out.add("then")).else_(() -> out.add("null"));
        assertEquals(List.of("x", "null"), out);
    }

    @Test
    public void directoryCompareListsChangedAddedDeleted() throws Exception {
        File one = tmp.newFolder("one");
        File two = tmp.newFolder("two");
        Files.writeString(new File(one, "same.txt").toPath(), "a");
        Files.writeString(new File(two, "same.txt").toPath(), "a");
        Files.writeString(new File(one, "edit.txt").toPath(), "a");
        Files.writeString(new File(two, "edit.txt").toPath(), "b");
        Files.writeString(new File(one, "gone.txt").toPath(), "a");
        Files.writeString(new File(two, "new.txt").toPath(), "a");
        ArrayList<String> changed = new ArrayList<>(), added = new ArrayList<>(), deleted = new ArrayList<>();
        // A file only under one is deleted, a file only under two is added, and a file in both
        // with different MD5s is changed; same.txt goes into no list.
        MXCompareFileHelper.getDeferentFileMd5(one.getPath(), two.getPath(), changed, added, deleted);
        assertEquals(List.of("edit.txt"), changed);
        assertEquals(List.of("new.txt"), added);
        assertEquals(List.of("gone.txt"), deleted);
    }
}
