/*
 * Plain stand-in for the Facebook SDK's GraphRequestBatch (Facebook is a sign-in service that
 * cannot be reached here), written from this project's calls. executeAsync answers every request
 * of the batch, in order, later on the main thread.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GraphRequestBatch {
    private final List<GraphRequest> mRequests;

    public GraphRequestBatch(GraphRequest... requests) {
        mRequests = new ArrayList<GraphRequest>(Arrays.asList(requests));
    }

    public void setTimeout(int timeoutInMilliseconds) {
    }

    public void executeAsync() {
        final List<GraphRequest> requests = new ArrayList<GraphRequest>(mRequests);
        GraphRequest.post(new Runnable() {
            @Override
            public void run() {
                for (GraphRequest request : requests) {
                    request.complete();
                }
            }
        });
    }
}
