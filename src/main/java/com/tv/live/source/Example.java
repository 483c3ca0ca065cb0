package com.tv.live.source;

import com.tv.loadmanager.LoadManager;
import com.tv.stream.provider.StreamProvider;

import java.util.Arrays;

// Does a player's part: java com.tv.live.source.Example CztvSource cztv://channel01 [channel]
// prints the URL that the source resolves (MiguSource.resolveChannel with "channel"), then what it serves
public final class Example {
    public static void main(String[] args) throws Exception {
        Object source = Class.forName("com.tv.live.source." + args[0]).getMethod("getInstance").invoke(null);
        String url = args.length > 2 ? ((MiguSource) source).resolveChannel(args[1]) : ((StreamProvider) source).resolveUrl(args[1]);
        System.out.println(url);
        if (url != null && !url.isEmpty()) {
            String[] lines = LoadManager.getInstance().fetchText(url).split("\n");
            System.out.println(String.join("\n", Arrays.copyOf(lines, Math.min(lines.length, 8))));
        }
    }
}
