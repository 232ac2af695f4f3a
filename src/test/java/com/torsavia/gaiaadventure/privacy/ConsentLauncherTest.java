package com.torsavia.gaiaadventure.privacy;

import static org.junit.Assert.assertTrue;

import com.torsavia.gaiaadventure.AppTest;

import org.junit.Test;

public class ConsentLauncherTest extends AppTest {

    @Test
    public void agreeStartsTheGame() throws Exception {
        String out = host.run("screen", "tap 同意并继续", "screen");
        assertTrue(out, out.contains("不同意并退出"));
        assertTrue(out, out.contains("screen com.xxx.sdk.SDKUnityActivity"));
    }
}
