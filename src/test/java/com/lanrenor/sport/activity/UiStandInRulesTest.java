package com.lanrenor.sport.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.github.barteksc.pdfviewer.util.PdfPages;
import com.sahooz.library.Country;
import com.sahooz.library.PickActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Rules the sport track, country code and document screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class UiStandInRulesTest {

    @Test
    public void trackDistanceIsMeasuredOnTheEllipsoid() {
        // One degree of longitude on the equator is 111.32 km; one of latitude near 23 N is 110.75 km.
        assertEquals(111319.5f, AMapUtils.calculateLineDistance(new LatLng(0, 0), new LatLng(0, 1)), 1f);
        assertEquals(110750f, AMapUtils.calculateLineDistance(new LatLng(22.5, 114), new LatLng(23.5, 114)), 50f);
        assertEquals(0f, AMapUtils.calculateLineDistance(new LatLng(22.5, 114), new LatLng(22.5, 114)), 0f);
    }

    @Test
    public void pickedCountryComesBackWithItsDiallingCode() {
        ActivityController<PickActivity> controller = Robolectric.buildActivity(PickActivity.class).setup();
        PickActivity activity = controller.get();
        ListView list = (ListView) shadowOf(activity).getContentView();
        int china = -1;
        for (int i = 0; i < list.getCount(); i++) {
            if ("CN".equals(((Country) list.getItemAtPosition(i)).locale)) {
                china = i;
            }
        }
        shadowOf(list).performItemClick(china);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertNotNull(result);
        Country country = Country.fromJson(result.getStringExtra("country"));
        assertEquals(86, country.code);
        assertEquals(new java.util.Locale("", "CN").getDisplayCountry(), country.name);
    }

    @Test
    public void pdfPagesAreCountedAndANonPdfIsRefused() throws IOException {
        String pdf = "%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
                + "2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >> endobj\n"
                + "3 0 obj << /Type /Page /Parent 2 0 R >> endobj\n"
                + "4 0 obj << /Type /Page /Parent 2 0 R >> endobj\n%%EOF\n";
        assertEquals(2, PdfPages.count(new ByteArrayInputStream(pdf.getBytes(StandardCharsets.ISO_8859_1))));
        String compressed = "%PDF-1.5\n2 0 obj << /Type /Pages /Count 7 /Kids [] >> endobj\n%%EOF\n";
        assertEquals(7, PdfPages.count(new ByteArrayInputStream(compressed.getBytes(StandardCharsets.ISO_8859_1))));
        try {
            PdfPages.count(new ByteArrayInputStream("<html></html>".getBytes(StandardCharsets.ISO_8859_1)));
            throw new AssertionError("a non-PDF was read");
        } catch (IOException expected) {
            // PDFView logs it and shows nothing
        }
    }
}
