// Stand-in for Restlet's org.restlet.data.Form, which no registry serves: an ordered list of parameters.
package org.restlet.data;

import java.util.ArrayList;

public class Form extends ArrayList<Parameter> {
}
