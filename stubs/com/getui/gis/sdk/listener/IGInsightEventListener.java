// Stand-in for the Getui GInsight SDK's IGInsightEventListener: told the installation's GInsight id
// (giuid) once set-up succeeds, or the error.
package com.getui.gis.sdk.listener;

public interface IGInsightEventListener {
    void onSuccess(String giuid);

    void onError(String error);
}
