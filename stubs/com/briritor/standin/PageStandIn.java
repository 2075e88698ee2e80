package com.briritor.standin;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the web site's pages: the X9 FAQ page, the GH2 tutorial guide page and its
 * tutorial videos, served as files under the paths of ComonStaticURL on a WebStandIn. The guide
 * page plays a video by calling the app's bridge, fm.play(title, address).
 */
public class PageStandIn {
    /** Paths of the tutorial videos under the guide page's folder, with their titles. */
    public static final String[][] VIDEOS = {
            {"videos/first-use.mp4", "First use"},
            {"videos/panorama.mp4", "Panorama"},
    };

    public static void register(WebStandIn web) {
        web.serve("/x9/faq.html", "text/html; charset=utf-8", page("FAQ",
                "<h3>The drone does not connect</h3><p>Join the drone's Wi-Fi first.</p>"));
        StringBuilder list = new StringBuilder();
        for (String[] video : VIDEOS) {
            list.append("<p><a href=\"#\" onclick=\"fm.play(this.textContent, new URL('")
                    .append(video[0]).append("', location.href).href)\">").append(video[1]).append("</a></p>");
            // A video file is bytes to the server; the phone's player does the decoding.
            web.serve("/gh2/teacher/" + video[0], "video/mp4", video[1].getBytes(StandardCharsets.UTF_8));
        }
        web.serve("/gh2/teacher/index.html", "text/html; charset=utf-8", page("Tutorials", list.toString()));
    }

    private static byte[] page(String title, String body) {
        return ("<html><head><title>" + title + "</title></head><body>" + body + "</body></html>")
                .getBytes(StandardCharsets.UTF_8);
    }
}
