package cn.privenex.sdk;

import android.content.Context;

import cn.privenex.sdk.bean.request.Device;
import cn.privenex.sdk.bean.request.Media;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The example: builds a Device and a Media from the application context and prints their JSON.
 * Run by the README's example command, not by the test command.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void printRequestBeans() {
        Context context = RuntimeEnvironment.getApplication();
        System.out.println(new Device(context).marshal());
        System.out.println(new Media(context).marshal());
    }
}
