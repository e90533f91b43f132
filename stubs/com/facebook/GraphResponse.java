// Stand-in for the Facebook SDK (sign-in service, not rebuilt): the response handed beside a Graph request's result.
package com.facebook;

public class GraphResponse {
    GraphResponse() {
    }
}
