/*
 * Expression tree for an object script language: each node's invoke evaluates its lvalue and
 * rvalue children and returns a float, where any value above zero counts as true and comparisons
 * return 1 or -1. The node types are inner, non-static classes, so they are built through an
 * enclosing instance such as the static create. All script state is static and shared: locals, xml
 * and system hold named values, registrar maps ids to objects, and obj is the object whose vars,
 * self values and calls the nodes currently use. init must run before any node is evaluated;
 * destroy clears and nulls that state.
 */
package com.game.HellaUmbrella;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class ScriptFunction
{
	public static ScriptFunction create;

	public static HashMap<String, Float> system;
	public static HashMap<String, Float> locals;
	public static HashMap<String, Float> xml;

	public static HashMap<Integer, CustomPhysicsObject> registrar;

	public static CustomPhysicsObject obj;

	public ScriptFunction rvalue;
	public ScriptFunction lvalue;
	protected ScriptFunction()
	{

	}

	protected ScriptFunction(ScriptFunction lvalue, ScriptFunction rvalue)
	{
		this.lvalue = lvalue;
		this.rvalue = rvalue;
	}

	public float invoke()
	{
		return 0;
	}

	public static void init()
	{
		create = new ScriptFunction();

		locals = new HashMap<String, Float>();
		xml = new HashMap<String, Float>();

		system = new HashMap<String, Float>();
		registrar = new HashMap<Integer, CustomPhysicsObject>();
	}

	/**
	 * After this, nodes that read the maps would dereference null until init runs again.
	 */
	public static void destroy()
	{
		create = null;

		locals.clear();
		locals = null;

		xml.clear();
		xml = null;

		system.clear();
		system = null;

		registrar.clear();
		registrar = null;

		obj = null;
	}

	public class Add extends ScriptFunction
	{
		public Add(ScriptFunction lvalue, ScriptFunction rvalue)
		{
			super(lvalue, rvalue);
		}

		public final float invoke()
		{
			return lvalue.invoke() + rvalue.invoke();
		}
	}

	public class And extends ScriptFunction
	{
		public And(ScriptFunction lvalue, ScriptFunction rvalue)
		{
			super(lvalue, rvalue);
		}

		public final float invoke()
		{
			// Java's && short-circuits, so rvalue is not evaluated when lvalue is not positive.
			if (lvalue.invoke() > 0 && rvalue.invoke() > 0)
			{
				return 1;
			}

			return -1;
		}
	}

	public class Atan2 extends ScriptFunction
	{
		public Atan2(ScriptFunction lvalue, ScriptFunction rvalue)
		{
			super(lvalue, rvalue);
		}

		public final float invoke()
		{
			// lvalue is the y argument and rvalue the x argument of atan2.
			return (float) Math.atan2(lvalue.invoke(), rvalue.invoke());
		}
	}

	public class Block extends ScriptFunction
	{
		public final ArrayList<ScriptFunction> block;
		private int i;

		public Block()
		{
			block = new ArrayList<ScriptFunction>();
		}

		public Block(ArrayList<ScriptFunction> block)
		{
			this.block = block;
		}

		public final float invoke()
		{
			for (i = 0; i < block.size(); i++)
			{
				block.get(i).invoke();
			}

			// Statement results are discarded; a block always yields 0.
			return 0;
		}

		public final void add(ScriptFunction f)
		{
			block.add(f);
		}
	}

	public class Cos extends ScriptFunction
	{
		public Cos(ScriptFunction lvalue)
		{
			super(lvalue, null);
		}

		public final float invoke()
		{
			return (float) Math.cos(lvalue.invoke());
		}
	}

	public class Divide extends ScriptFunction
	{
		public Divide(ScriptFunction lvalue, ScriptFunction rvalue)
		{
			super(lvalue, rvalue);
		}

		public final float invoke()
		{
			// Float division: a zero divisor yields infinity or NaN rather than an exception.
			return lvalue.invoke() / rvalue.invoke();
		}
	}

	public class Else extends ScriptFunction
	{
		public final If parent;

		public Else(ScriptFunction block, If p)
		{
			super(null, block);

			parent = p;
		}

		public final float invoke()
		{
			// Runs only if its If's most recent invoke skipped its block; because didThis starts
			// true, an Else evaluated before its If ever ran does nothing. Returns 1 when run, -2
			// otherwise.
			if (!parent.didThis)
			{
				rvalue.invoke();

				return 1;
			}

			return -2;
		}
	}

	public class Equal extends ScriptFunction
	{
		public Equal(ScriptFunction lvalue, ScriptFunction rvalue)
		{
			super(lvalue, rvalue);
		}

		public final float invoke()
		{
			// Both sides are truncated to int first, so 2.7 and 2.1 compare equal.
			if ((int) lvalue.invoke() == (int) rvalue.invoke())
			{
				return 1;
			}

			return -1;
		}
	}

	public class Function extends ScriptFunction
	{
		private final String name;

		public Function(String name, ScriptFunction block)
		{
			super(null, block);

			this.name = name;
		}

		public final float invoke()
		{
			try
			{
				// Reads the static int field of ScriptFunctionCall with this name as the call id;
				// an unknown name is only logged and nothing is registered.
				int id = ScriptFunctionCall.class.getDeclaredField(name).getInt(ScriptFunctionCall.class);

				// The body must be a Block, since the cast throws otherwise.
				obj.addCall(id, (Block) rvalue);
			}
			catch (NoSuchFieldException e)
			{
				Log.d("HellaUmbrella", "" + e);
			}
			catch (IllegalAccessException e)
			{
				Log.d("HellaUmbrella", "" + e);
			}

			return 0;
		}
	}

	public class Global extends ScriptFunction
	{
		private final String name;

		public Global(String name)
		{
			this.name = name;
		}

		public final float invoke()
		{
			// Variables belong to the current obj; a missing name reads as 0.
			return obj.getVars().get(name) == null ? 0 : obj.getVars().get(name);
		}
	}

	public class Greater extends ScriptFunction
	{
		public Greater(ScriptFunction lvalue, ScriptFunction rvalue)
		{
			super(lvalue, rvalue);
		}

		public final float invoke()
		{
			if (lvalue.invoke() > rvalue.invoke())
			{
				return 1;
			}

			return -1;
		}
	}

	public class If extends ScriptFunction
	{
		public boolean didThis = true;

		public If(ScriptFunction condition, ScriptFunction block)
		{
			super(condition, block);
		}

		public final float invoke()
		{
			if (lvalue.invoke() > 0)
			{
				rvalue.invoke();
				didThis = true;

				return 1;
			}

			// Recorded so the paired Else can decide whether to run.
			didThis = false;
			return -2;
		}
	}

	public class Less extends ScriptFunction
	{
		public Less(ScriptFunction lvalue, ScriptFunction rvalue)
		{
			super(lvalue, rvalue);
		}

		public final float invoke()
		{
			if (lvalue.invoke() < rvalue.invoke())
			{
				return 1;
			}

			return -1;
		}
	}

	public class Let extends ScriptFunction
	{
		private final String name;

		public Let(String name, ScriptFunction value)
		{
			super(null, value);

			this.name = name;
		}

		public final float invoke()
		{
			// locals is static, so a Let is visible to every object's scripts until destroy.
			locals.put(name, rvalue.invoke());

			return 0;
		}
	}

	public class Local extends ScriptFunction
	{
		private final String name;

		public Local(String name)
		{
			this.name = name;
		}

		public final float invoke()
		{
			return locals.get(name) == null ? 0 : locals.get(name);
		}
	}

	public class Method extends ScriptFunction
	{
		private final String name;
		private CustomPhysicsObject me;

		public Method(String name, ScriptFunction value)
		{
			super(null, value);
			this.name = name;
		}

		public final float invoke()
		{
			// The id expression is evaluated once for the check and twice more for the call, so
			// any side effects in it repeat.
			if (registrar.get((int) rvalue.invoke()) != null)
			{
				// obj is saved and restored so the caller's object is current again when the other
				// object's script returns.
				me = obj;
				registrar.get((int) rvalue.invoke()).getParsers().execute(name, registrar.get((int) rvalue.invoke()));
				obj = me;
			}

			return 0;
		}
	}

	public class Multiply extends ScriptFunction
	{
		public Multiply(ScriptFunction lvalue, ScriptFunction rvalue)
		{
			super(lvalue, rvalue);
		}

		public final float invoke()
		{
			return lvalue.invoke() * rvalue.invoke();
		}
	}

	public class Not extends ScriptFunction
	{
		public Not(ScriptFunction f)
		{
			super(null, f);
		}

		public final float invoke()
		{
			// Zero and negative values count as false, so Not(0) is 1.
			return rvalue.invoke() > 0 ? -1 : 1;
		}
	}

	public class Number extends ScriptFunction
	{
		public final float f;

		public Number(float f)
		{
			this.f = f;
		}

		public final float invoke()
		{
			return f;
		}

		public String toString()
		{
			return "" + f;
		}
	}

	public class Or extends ScriptFunction
	{
		public Or(ScriptFunction lvalue, ScriptFunction rvalue)
		{
			super(lvalue, rvalue);
		}

		public final float invoke()
		{
			// Short-circuits: rvalue is skipped when lvalue is positive.
			if (lvalue.invoke() > 0 || rvalue.invoke() > 0)
			{
				return 1;
			}

			return -1;
		}
	}

	public class PlaySound extends ScriptFunction
	{
		private final String name;

		public PlaySound(String name)
		{
			super(null, null);
			this.name = name;
		}

		public final float invoke()
		{
			// The name is resolved as a raw resource id before playing.
			GameEngine.instance().getSFX().playEffectID(GameEngine.instance().getRID(name, "raw"));

			return 0;
		}
	}

	public class Radians extends ScriptFunction
	{
		public Radians(ScriptFunction lvalue)
		{
			super(lvalue, null);
		}

		public final float invoke()
		{
			// Converts degrees to radians.
			return (float) Math.toRadians(lvalue.invoke());
		}
	}

	public class Register extends ScriptFunction
	{
		public Register(ScriptFunction lvalue)
		{
			super(lvalue, null);
		}

		public final float invoke()
		{
			// Binds the truncated id to the current object, replacing any object previously
			// registered under that id.
			registrar.put((int) lvalue.invoke(), obj);

			return 0;
		}
	}

	public class Self extends ScriptFunction
	{
		private final String name;

		public Self(String name)
		{
			this.name = name;
		}

		public final float invoke()
		{
			return obj.getSelf().get(name) == null ? 0 : obj.getSelf().get(name);
		}
	}

	public class Set extends ScriptFunction
	{
		private final String name;

		public Set(String name, ScriptFunction value)
		{
			super(null, value);
			this.name = name;
		}

		public final float invoke()
		{
			obj.getVars().put(name, rvalue.invoke());

			return 0;
		}
	}

	public class Sin extends ScriptFunction
	{
		public Sin(ScriptFunction lvalue)
		{
			super(lvalue, null);
		}

		public final float invoke()
		{
			return (float) Math.sin(lvalue.invoke());
		}
	}

	public class SquareRoot extends ScriptFunction
	{
		public SquareRoot(ScriptFunction lvalue)
		{
			super(lvalue, null);
		}

		public final float invoke()
		{
			// Negative input yields NaN.
			return (float) Math.sqrt(lvalue.invoke());
		}
	}

	public class Subtract extends ScriptFunction
	{
		public Subtract(ScriptFunction lvalue, ScriptFunction rvalue)
		{
			super(lvalue, rvalue);
		}

		public final float invoke()
		{
			return lvalue.invoke() - rvalue.invoke();
		}
	}

	/**
	 * Inside ScriptFunction the simple name System refers to this node, not java.lang.System.
	 */
	public class System extends ScriptFunction
	{
		private final String name;

		public System(String name)
		{
			this.name = name;
		}

		public final float invoke()
		{
			return system.get(name) == null ? 0 : system.get(name);
		}
	}

	public class While extends ScriptFunction
	{
		public While(ScriptFunction condition, ScriptFunction block)
		{
			super(condition, block);
		}

		public final float invoke()
		{
			// No iteration limit: a condition that stays positive never returns.
			while (lvalue.invoke() > 0)
			{
				rvalue.invoke();
			}

			return 0;
		}
	}

	public class WithPlayer extends ScriptFunction
	{
		public WithPlayer()
		{
			super(null, null);
		}

		public final float invoke()
		{
			// Returns -1 when there is no current object, no contact body, or the contact body's
			// user data is not a Player.
			if (obj == null || obj.getOtherBody() == null || !(obj.getOtherBody().getUserData() instanceof Player))
				return -1;

			return 1;
		}
	}

	public class XML extends ScriptFunction
	{
		private final String name;

		public XML(String name)
		{
			this.name = name;
		}

		public final float invoke()
		{
			// A name missing from the xml map reads as 0.
			return xml.get(name) == null ? 0 : xml.get(name);
		}
	}
}
