// Stand-in for a ShareSDK platform: its name and the parameters of one share.
package cn.sharesdk.framework;

public class Platform {
    private final String name;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static class ShareParams {
        private String text;

        public void setText(String text) {
            this.text = text;
        }
    }
}
