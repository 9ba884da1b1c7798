// Stand-in for pocketsphinx-android's SpeechRecognizerSetup (builder of the offline recogniser).
// It collects the model paths; getRecognizer() checks that the acoustic model folder and the
// dictionary exist and reads the dictionary's words (first word of each line).
package edu.cmu.pocketsphinx;

import java.io.File;
import java.io.IOException;

public class SpeechRecognizerSetup {
    private File acousticModel;
    private File dictionary;

    public static SpeechRecognizerSetup defaultSetup() {
        return new SpeechRecognizerSetup();
    }

    public SpeechRecognizerSetup setAcousticModel(File dir) {
        acousticModel = dir;
        return this;
    }

    public SpeechRecognizerSetup setDictionary(File file) {
        dictionary = file;
        return this;
    }

    public SpeechRecognizerSetup setRawLogDir(File dir) {
        return this;
    }

    public SpeechRecognizer getRecognizer() throws IOException {
        if (acousticModel == null || !acousticModel.isDirectory()) {
            throw new IOException("acoustic model not found: " + acousticModel);
        }
        if (dictionary == null || !dictionary.isFile()) {
            throw new IOException("dictionary not found: " + dictionary);
        }
        return new SpeechRecognizer(SpeechRecognizer.readLines(dictionary));
    }
}
