// Stand-in for the Facebook SDK (sign-in service, not rebuilt): a game request; the stand-in sends no message.
package com.facebook.share.model;

public final class GameRequestContent {
    private GameRequestContent() {
    }

    public static class Builder {
        public Builder setMessage(String message) {
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent();
        }
    }
}
