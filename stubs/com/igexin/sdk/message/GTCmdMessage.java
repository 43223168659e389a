// Stand-in for the Getui push SDK's GTCmdMessage: the result of a command sent to the push server.
// The app only receives it and reads nothing from it; no command is sent here.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
