/*
 * Stand-in for Flutter's BinaryMessenger, which no registry serves: the host's end of the
 * channels. Flutter encodes calls to bytes; here they travel as plain MethodCall objects.
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {

    /** Delivers a call from the platform to Dart on the named channel. */
    void send(String channel, MethodCall call);

    /** Routes the calls that Dart makes on the named channel to the handler. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

}
