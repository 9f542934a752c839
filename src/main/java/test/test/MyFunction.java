/*
 * Declares a one-argument Jena SPARQL function whose two exec methods both return null for any
 * input, so it computes no value.
 */
package test.test;

import org.apache.jena.sparql.engine.binding.Binding;
import org.apache.jena.sparql.expr.ExprList;
import org.apache.jena.sparql.expr.NodeValue;
import org.apache.jena.sparql.function.FunctionBase1;
import org.apache.jena.sparql.function.FunctionEnv;

public class MyFunction extends FunctionBase1
{
	@Override
	public NodeValue exec(NodeValue value) 
	{
		return null;
	}

	@Override
	public NodeValue exec(Binding binding, ExprList args, String uri, FunctionEnv env) {
		return null;
	}

}
