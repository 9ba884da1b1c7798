// Stand-in for pocketsphinx-android's SpeechRecognizer (offline speech recogniser). There is no
// microphone: feed(text) hands the text to the listeners as a hypothesis when a search is
// listening and the text is one of the words of that search's grammar (JSGF "public <rule> = a | b;"),
// each of which must be in the dictionary. Other text gives no result. Callbacks arrive on the
// main thread.
package edu.cmu.pocketsphinx;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Recognises no audio, unlike the library's decoder: feed() is the only input, and text counts as
 * heard only when its trimmed form is an alternative of the listening search's public rule.
 */
public class SpeechRecognizer {
    private final Set<String> dictionary = new HashSet<>();
    private final Map<String, Set<String>> searches = new HashMap<>();
    private final List<RecognitionListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String searchName = null;

    SpeechRecognizer(Collection<String> dictLines) {
        for (String line : dictLines) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length > 0 && !parts[0].isEmpty()) {
                dictionary.add(parts[0]);
            }
        }
    }

    static List<String> readLines(File file) throws IOException {
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        }
        return lines;
    }

    public void addGrammarSearch(String name, File file) throws IOException {
        StringBuilder text = new StringBuilder();
        for (String line : readLines(file)) {
            text.append(line).append('\n');
        }
        int start = text.indexOf("public");
        int eq = start < 0 ? -1 : text.indexOf("=", start);
        int end = eq < 0 ? -1 : text.indexOf(";", eq);
        if (end < 0) {
            throw new IOException("no public rule in " + file);
        }
        Set<String> words = new HashSet<>();
        // Only alternatives split on | are kept, so optional parts, repeats or rule references
        // become literal tokens such as "[yes]" checked as whole dictionary words, unlike the
        // library's full JSGF parser.
        for (String word : text.substring(eq + 1, end).split("\\|")) {
            String w = word.trim();
            if (!dictionary.contains(w)) {
                throw new IOException("word not in dictionary: " + w);
            }
            words.add(w);
        }
        searches.put(name, words);
    }

    public synchronized void addListener(RecognitionListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(RecognitionListener listener) {
        listeners.remove(listener);
    }

    public boolean startListening(String name) {
        if (!searches.containsKey(name)) {
            return false;
        }
        searchName = name;
        return true;
    }

    public boolean stop() {
        boolean was = searchName != null;
        searchName = null;
        return was;
    }

    public void shutdown() {
        stop();
        synchronized (this) {
            listeners.clear();
        }
    }

    public String getSearchName() {
        return searchName;
    }

    /**
     * One utterance: the listeners get onBeginningOfSpeech, the result when the text is a word of
     * the listening search, then onEndOfSpeech.
     */
    public void feed(final String text) {
        final String name = searchName;
        if (name == null || text == null) {
            return;
        }
        final boolean known = searches.get(name).contains(text.trim());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<RecognitionListener> copy;
                synchronized (SpeechRecognizer.this) {
                    copy = new ArrayList<>(listeners);
                }
                Hypothesis hypothesis = new Hypothesis(text.trim());
                for (RecognitionListener l : copy) {
                    l.onBeginningOfSpeech();
                    if (known) {
                        l.onPartialResult(hypothesis);
                        l.onResult(hypothesis);
                    }
                    l.onEndOfSpeech();
                }
            }
        });
    }
}
