package com.game.HellaUmbrella;

import java.util.ArrayList;
import java.util.Scanner;

//
//The language is
//<command> <arguments> ...
//
//Commands:
//	+, -, /, *, toRadians, sin, cos, sqrt, atan2, >, <, and, or, =,
//	{, }, set $var, let %var, $global, %local, @self, !system,
//	#CONSTANT, xml.field, if, else, while, not, function, method,
//	register, withPlayer, playSound, endMethod ...
//
public class ScriptParser {
	private ScriptFunction.Block block;
	private ArrayList<ScriptFunction.If> ifStatements;
	/**
	 * These are static, so a pending brace or the last if is shared across every parser instance.
	 */
	private static boolean hadOpen = false, hadClosed = false;
	private static ScriptFunction.If lastIf = null;
	
	//
	//Parses the script into a block of functions that will all
	//	operate (in order) and in some situations take a previous
	//	function's result as one of their own inputs.
	//The block, when executed, operates on the CustomPhysicsObject
	//	object from whence the script came.
	//
	public ScriptParser(Scanner scan) {
		// A brace left pending by an earlier script is not this one's.
		hadOpen = false;
		hadClosed = false;
		// An empty script leaves both block and ifStatements null, so execute does nothing.
		if (!scan.hasNext()) this.block = null;
		else {
			this.ifStatements = new ArrayList<ScriptFunction.If>();
			this.block = ScriptFunction.create.new Block();
			MagicBoolean done = new MagicBoolean(false);
			// Stops at endMethod even if tokens remain.
			while (scan.hasNext() && !done.b) {
				block.add(_parse(scan, new MagicBoolean(false), done));
			}
		}
		lastIf = null;
	}
	
	//
	//Executes the parsed block on the given object.
	//
	public void execute(CustomPhysicsObject o) {
		if (block != null) {
			ScriptFunction.obj = o;
			ScriptFunction.locals.clear();
			o.fillSelfVars();
			// Every If is marked didThis before the block runs.
			for (int i = 0; i < ifStatements.size(); i++) {
				ifStatements.get(i).didThis = true;
			}
			block.invoke();
		}
	}
	
	//
	//Mutable boolean holder, so nested parse calls can signal
	//	back to their callers.
	//
	public class MagicBoolean {
		public boolean b;
		public MagicBoolean(boolean _b) {
			b = _b;
		}
	}
	
	//
	//Returns the next token, splitting braces off the words next to
	//	them, stripping parentheses and skipping // comments.
	//
	private String scanNext(Scanner scan) {
		String next;
		if (hadOpen) {
			hadOpen = false;
			next = "{";
		}
		else if (hadClosed) {
			hadClosed = false;
			next = "}";
		}
		else if (scan.hasNext(".*\\{.*") && !scan.hasNext("\\s*\\{\\s*")) {
			next = scan.findInLine(".*?\\{");
			hadOpen = true;
			next = next.replace('{', ' ');
		}
		else if (scan.hasNext(".*\\}.*") && !scan.hasNext("\\s*\\}\\s*")) {
			next = scan.findInLine(".*?\\}");
			hadClosed = true;
			next = next.replace('}', ' ');
		}
		else {
			next = scan.next();
		}
		next = next.replace('(', ' ').replace(')', ' ').trim();
		// Everything after // on the line is discarded. Because the token contains "//", it has at
		// least two characters, so charAt(1) is in range. A comment that ends the script reads as 0,
		// as a missing operand does.
		if (next.contains("//")) {
			scan.nextLine();
			if (next.charAt(0) == '/' && next.charAt(1) == '/')
				return scan.hasNext() ? scanNext(scan) : "0";
			next = next.substring(0, next.indexOf("//"));
		}
		// Tokens that were only parentheses or a comment become empty and are skipped.
		if (next.equals("")) return scanNext(scan);
		return next;
	}
	
	/**
	 * Prefix notation: each operator parses its operands recursively. Example: "+ 1 * 2 3" gives 1
	 * + 2 * 3 = 7. At end of input every operand becomes Number(0).
	 */
	private ScriptFunction _parse(Scanner scan, MagicBoolean bool, MagicBoolean done) {
		
		// A brace split off the last token is still to come when the input is empty.
		if (!scan.hasNext() && !hadOpen && !hadClosed) ;
		else {
			ScriptFunction ret, l, r;
			String next = scanNext(scan);
			if (next.equals("+")) {
				l = _parse(scan, bool, done);
				r = _parse(scan, bool, done);
				ret = ScriptFunction.create.new Add(l, r);
			}
			else if (next.equals("-")) {
				l = _parse(scan, bool, done);
				r = _parse(scan, bool, done);
				ret = ScriptFunction.create.new Subtract(l, r);
			}
			else if (next.equals("*")) {
				l = _parse(scan, bool, done);
				r = _parse(scan, bool, done);
				ret = ScriptFunction.create.new Multiply(l, r);
			}
			else if (next.equals("/")) {
				l = _parse(scan, bool, done);
				r = _parse(scan, bool, done);
				ret = ScriptFunction.create.new Divide(l, r);
			}
			else if (next.equals("toRadians")) {
				l = _parse(scan, bool, done);
				ret = ScriptFunction.create.new Radians(l);
			}
			else if (next.equals("cos")) {
				l = _parse(scan, bool, done);
				ret = ScriptFunction.create.new Cos(l);
			}
			else if (next.equals("sin")) {
				l = _parse(scan, bool, done);
				ret = ScriptFunction.create.new Sin(l);
			}
			else if (next.equals("sqrt")) {
				l = _parse(scan, bool, done);
				ret = ScriptFunction.create.new SquareRoot(l);
			}
			else if (next.equals("atan2")) {
				l = _parse(scan, bool, done);
				r = _parse(scan, bool, done);
				ret = ScriptFunction.create.new Atan2(l, r);
			}
			else if (next.equals(">")) {
				l = _parse(scan, bool, done);
				r = _parse(scan, bool, done);
				ret = ScriptFunction.create.new Greater(l, r);
			}
			else if (next.equals("<")) {
				l = _parse(scan, bool, done);
				r = _parse(scan, bool, done);
				ret = ScriptFunction.create.new Less(l, r);
			}
			else if (next.equals("and")) {
				l = _parse(scan, bool, done);
				r = _parse(scan, bool, done);
				ret = ScriptFunction.create.new And(l, r);
			}
			else if (next.equals("or")) {
				l = _parse(scan, bool, done);
				r = _parse(scan, bool, done);
				ret = ScriptFunction.create.new Or(l, r);
			}
			else if (next.equals("=")) {
				l = _parse(scan, bool, done);
				r = _parse(scan, bool, done);
				ret = ScriptFunction.create.new Equal(l, r);
			}
			else if (next.equals("if")) {
				l = _parse(scan, bool, done);
				r = _parse(scan, bool, done);
				lastIf = ScriptFunction.create.new If(l, r);
				ifStatements.add(lastIf);
				ret = lastIf;
			}
			else if (next.equals("else")) {
				// else binds to the most recently parsed if anywhere in the script, even one
				// nested inside another block.
				ScriptFunction.If last = lastIf;
				r = _parse(scan, bool, done);
				ret = ScriptFunction.create.new Else(r, last);
			}
			else if (next.equals("while")) {
				l = _parse(scan, bool, done);
				r = _parse(scan, bool, done);
				ret = ScriptFunction.create.new While(l, r);
			}
			else {
				try {
					final float f = Float.parseFloat(next);
					ret = ScriptFunction.create.new Number(f);
				}
				catch (NumberFormatException e) {
					if (next.equals("{")) {
						ScriptFunction.Block b = ScriptFunction.create.new Block();
						MagicBoolean save = new MagicBoolean(false);
						// Collects statements until a "}" sets save. The "}" itself adds a
						// Number(0), and the input must contain one.
						while (!save.b) {
							b.add(_parse(scan, save, done));
						}
						ret = b;
					}	
					else if (next.equals("set")) {
						String key = scanNext(scan);
						if (key.charAt(0) == '$') key = key.substring(1);
						r = _parse(scan, bool, done);
						ret = ScriptFunction.create.new Set(key, r);
					}
					else if (next.equals("let")) {
						String key = scanNext(scan);
						if (key.charAt(0) == '%') key = key.substring(1);
						r = _parse(scan, bool, done);
						ret = ScriptFunction.create.new Let(key, r);
					}
					else if (next.charAt(0) == '$') {
						String key = next.substring(1);
						ret = ScriptFunction.create.new Global(key);
					}
					else if (next.charAt(0) == '%') {
						String key = next.substring(1);
						ret = ScriptFunction.create.new Local(key);
					}
					else if (next.contains("xml.")) {
						// Takes everything after the first four characters, which assumes the
						// token starts with "xml.".
						String key = next.substring(4);
						ret = ScriptFunction.create.new XML(key);
					}
					else if (next.charAt(0) == '!') {
						String key = next.substring(1);
						ret = ScriptFunction.create.new System(key);
					}
					else if (next.charAt(0) == '#') {
						// An unknown #NAME yields 10. #FALSE is -1 so that flag checks using > 0
						// treat it as false.
						float y = 10;
						String key = next.substring(1).toUpperCase();
						
						if (key.equals("PI")) {
							y = (float)Math.PI;
						}
						else if (key.equals("LEFT")) {
							y = GameEngine.LEFT;
						}
						else if (key.equals("RIGHT")) {
							y = GameEngine.RIGHT;
						}
						else if (key.equals("UP")) {
							y = GameEngine.UP;
						}
						else if (key.equals("DOWN")) {
							y = GameEngine.DOWN;
						}
						else if (key.equals("DEFAULT_MASS")) {
							y = PhysicsObject.DEFAULT_MASS;
						}
						else if (key.equals("NO_MASS")) {
							y = PhysicsObject.NO_MASS;
						}
						else if (key.equals("TRUE")) {
							y = 1;
						}
						else if (key.equals("FALSE")) {
							y = -1;
						}
						else if (key.equals("GRAVITY")) {
							y = Room.GRAVITY;
						}
						ret = ScriptFunction.create.new Number(y);
					}
					else if (next.charAt(0) == '@') {
						String key = next.substring(1);
						ret = ScriptFunction.create.new Self(key);
					}
					else if (next.equals("function")) {
						String key = scanNext(scan);
						// The function gets a body only if a brace follows. Otherwise its body is
						// null.
						if (scan.hasNext(".*\\{") || hadOpen) {
							r = _parse(scan, bool, done);
							ret = ScriptFunction.create.new Function(key, r);
						}
						else {
							ret = ScriptFunction.create.new Function(key, null);
						}
					}
					else if (next.equals("withPlayer")) {
						ret = ScriptFunction.create.new WithPlayer();
					}
					else if (next.equals("not")) {
						l = _parse(scan, bool, done);
						ret = ScriptFunction.create.new Not(l);
					}
					else if (next.equals("register")) {
						l = _parse(scan, bool, done);
						ret = ScriptFunction.create.new Register(l);
					}
					else if (next.equals("method")) {
						String name = scanNext(scan);
						l = _parse(scan, bool, done);
						ret = ScriptFunction.create.new Method(name, l);
					}
					else if (next.equals("playSound")) {
						String name = scanNext(scan);
						ret = ScriptFunction.create.new PlaySound(name);
					}
					else if (next.equals("}")) {
						bool.b = true;
						ret = ScriptFunction.create.new Number(0);
					}
					else if (next.equals("endMethod")) {
						done.b = true;
						ret = ScriptFunction.create.new Number(0);
					}
					else {
						// Unrecognised words compile silently to 0.
						ret = ScriptFunction.create.new Number(0);
					}
				}
			}
			return ret;
		}
		
		return ScriptFunction.create.new Number(0);
	}
}
