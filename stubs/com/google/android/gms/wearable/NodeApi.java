// Stand-in for the Play services class of the same name, which can't be had in this build.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.Collections;
import java.util.List;

/**
 * The in-process network: this process is the node LOCAL_NODE_ID, and it has one peer,
 * PEER_NODE_ID, reachable while the client is connected.
 */
public class NodeApi {
    static final String LOCAL_NODE_ID = "local";
    static final String PEER_NODE_ID = "peer";

    NodeApi() {
    }

    /**
     * The peer node while the client is connected, otherwise no node.
     */
    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        List<Node> nodes = client.isConnected()
                ? Collections.singletonList(new Node(PEER_NODE_ID))
                : Collections.<Node>emptyList();
        return new PendingResult<>(new GetConnectedNodesResult(nodes));
    }

    public static class GetConnectedNodesResult implements Result {
        private final List<Node> nodes;

        private GetConnectedNodesResult(List<Node> nodes) {
            this.nodes = nodes;
        }

        @Override
        public Status getStatus() {
            return Status.RESULT_SUCCESS;
        }

        public List<Node> getNodes() {
            return nodes;
        }
    }
}
