/*
 * Builds a FaultCodeResponse from a hand-written body, checks which fault category it picks, and
 * checks the text CameraPresenter.getFaultText gives for that category and for two other
 * categories.
 */
package com.briritor.gh2.presenter.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.briritor.gh2.R;
import com.briritor.gh2.protocol.command.message.FaultCodeResponse;
import com.briritor.kernel.protocol.codec.PacketBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The gimbal's fault bits to the fault it reports first, and that fault to its message. */
@RunWith(RobolectricTestRunner.class)
public class FaultTextTest {

    private static FaultCodeResponse fault(int bits) {
        PacketBuffer buffer = new PacketBuffer();
        // The fault bits follow these six bytes as a short, with one more byte after them.
        buffer.writeBytes(new byte[]{9, 0x34, 0, 0, 0, 0});
        buffer.writeShort((short) bits);
        buffer.writeByte((byte) 0);
        FaultCodeResponse response = new FaultCodeResponse();
        response.readBody(buffer);
        return response;
    }

    @Test
    public void theFirstFaultInPriorityOrderPicksTheMessage() {
        Context context = RuntimeEnvironment.getApplication();
        // The presenter has no view and leaves the bus at once; only getFaultText is used.
        CameraPresenter presenter = new CameraPresenter(null, context);
        presenter.unregisterBus();

        // With bits 9 and 4 both set, category 2 is the one reported.
        FaultCodeResponse response = fault(1 << 9 | 1 << 4);
        assertEquals(2, response.getFaultCategory());
        assertEquals(context.getString(R.string.gh1_faultcode4), presenter.getFaultText(response.getFaultCategory(), true));
        // With false, the category's second string follows the first after a comma; with true,
        // only the first is given.
        assertEquals(context.getString(R.string.gh1_faultcode4) + "," + context.getString(R.string.gh1_faultcode4_2),
                presenter.getFaultText(response.getFaultCategory(), false));
        // Category 0x0A joins its two parts with no separator; category 0x0B gives an empty
        // string.
        assertEquals(context.getString(R.string.gh1_faultcode10_1) + context.getString(R.string.gh1_faultcode10_2),
                presenter.getFaultText(0x0A, false));
        assertEquals("", presenter.getFaultText(0x0B, false));
        // No bits set means no fault.
        assertFalse(fault(0).hasFault());
    }
}
