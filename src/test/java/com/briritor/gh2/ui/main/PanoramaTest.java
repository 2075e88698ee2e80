package com.briritor.gh2.ui.main;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.briritor.gh2.GimbalScreens;
import com.briritor.gh2.R;
import com.briritor.kernel.utils.PathUtils;

import org.junit.Test;

import java.io.File;

/** Panoramas from the main screen with the stand-in gimbal turning the phone. */
public class PanoramaTest extends GimbalScreens {

    @Test
    public void aSteppedPanoramaTakesAPhotoAtEachStepAndJoinsThem() {
        MainMenuActivity main = openMainScreenLinked();
        File photos = new File(PathUtils.getMediaDir(main, 1));
        main.findViewById(R.id.btn_panorama).performClick();
        RadioGroup kinds = main.findViewById(R.id.gh2_rg_panorama);
        ((RadioButton) kinds.getChildAt(3)).setChecked(true);
        assertEquals("1x3", main.getString(R.string.gh2_panorama_one));
        main.findViewById(R.id.btn_panorama_start).performClick();

        waitFor("the third step", () -> gimbal.getYaw() == 13107);
        waitFor("the joined image", () -> main.findViewById(R.id.gh2_prl_show_image).isShown());
        assertEquals(4, photos.list().length);
    }
}
