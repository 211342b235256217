/*
 * Voice interaction service entry point with no behaviour of its own.
 */
package local.xhslab.bridge;

import android.service.voice.VoiceInteractionService;

public class Assistant extends VoiceInteractionService {
}
