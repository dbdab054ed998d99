/*
 * Computes a number from one or two operands and emits it as a number event on channel 1. Operands
 * come from rd or from handleEv events 1 and 2, and inputMode decides which arrivals trigger
 * evaluate. If sysEventEnabled is read as true, init registers for system event 1, and handleSysEv
 * then evaluates with the stored operands.
 */
import java.awt.Event;
import java.io.DataInputStream;

public class MathOperator extends Widget {

    /**
     * Selects the formula in evaluate: codes 0–14 use only firstValue, 15–23 use both, and any
     * other code emits nothing.
     */
    private int operation;
    /**
     * Mode 0 needs both operands, 1 only the first, 2 only the second, 3 either; other values
     * never trigger evaluation from handleEv.
     */
    private int inputMode;
    private boolean hasFirst, hasSecond;
    private double firstValue, secondValue;
    private boolean sysEventEnabled;
    
    public void rd(DataInputStream i) {
        try {
            operation = i.readInt();
            inputMode = i.readInt();
            firstValue = i.readDouble();
            secondValue = i.readDouble();
            sysEventEnabled = i.readBoolean();
        } catch (Exception e) {}
    }
    
    public void init() {
		if (sysEventEnabled) {
			enableSysEv(1);
		}
    }
    
    public void handleSysEv(Event e) {
    	evaluate();
    }

    private void evaluate() {
		// Clearing the arrival flags means mode 0 needs both operands again before the next
		// result; the stored values themselves are kept.
		hasFirst = hasSecond = false;
		
		switch (operation) {
			// One-parameter functions
			case 0: createNumberEv(-firstValue, 1); break; // negate
			case 1: createNumberEv(1/firstValue, 1); break; // reciprocal
			case 2: createNumberEv(Math.sqrt(firstValue), 1); break; // sqrt
			case 3: createNumberEv(firstValue >= 0 ? firstValue : -firstValue, 1); break; // abs
			case 4: createNumberEv(Math.ceil(firstValue), 1); break; // ceiling
			case 5: createNumberEv(Math.floor(firstValue), 1); break; // floor
			// Math.round returns a long here, which is widened back to double for the event.
			case 6: createNumberEv(Math.round(firstValue), 1); break; // round
			// Inputs are in degrees, e.g. 90 becomes PI/2 and sin gives 1.
			case 7: createNumberEv(Math.sin(firstValue*(Math.PI/180)), 1); break; // sin
			case 8: createNumberEv(Math.cos(firstValue*(Math.PI/180)), 1); break; // cos
			case 9: createNumberEv(Math.tan(firstValue*(Math.PI/180)), 1); break; // tan
			// Results are converted back to degrees, e.g. asin(1) gives 90.
			case 10: createNumberEv((180/Math.PI)*Math.asin(firstValue), 1); break; // asin
			case 11: createNumberEv((180/Math.PI)*Math.acos(firstValue), 1); break; // acos
			case 12: createNumberEv((180/Math.PI)*Math.atan(firstValue), 1); break; // atan
			case 13: createNumberEv(Math.exp(firstValue), 1); break; // exp
			case 14: createNumberEv(Math.log(firstValue), 1); break; // log

			// Two-parameter functions
			case 15: createNumberEv(firstValue+secondValue, 1); break; // add
			case 16: createNumberEv(firstValue-secondValue, 1); break; // sub
			case 17: createNumberEv(firstValue*secondValue, 1); break; // mul
			case 18: createNumberEv(firstValue/secondValue, 1); break; // div
			case 19: createNumberEv(firstValue <= secondValue ? secondValue : firstValue, 1); break; // max
			case 20: createNumberEv(firstValue >= secondValue ? secondValue : firstValue, 1); break; // min
			case 21: createNumberEv(Math.pow(firstValue, secondValue), 1); break; // pow
			case 22: createNumberEv((firstValue%secondValue), 1); break; // mod
			// Uniform value from firstValue up to secondValue, e.g. 2 and 5 give 2 + r*3 with r in
			// [0,1).
			case 23: createNumberEv((Math.random()*(secondValue-firstValue) + firstValue), 1); break; // gen
		}
    }
    
    public void handleEv(Widget c, int event) {
        switch (event) {
        	// Any other event number stores nothing but still runs the mode check below.
        	case 1:
				hasFirst = true;
				firstValue = ((NumberEvent)c).value;
        		break;
            case 2:
                hasSecond = true;
                secondValue = ((NumberEvent)c).value;
                break;
        }
        
        boolean go = false;
        switch (inputMode) {
            case 0:
                go = hasFirst && hasSecond; break;
            case 1:
                go = hasFirst; break;
            case 2:
                go = hasSecond; break;
            case 3:
                go = hasFirst || hasSecond; break;
        }
        
        if (go)
        	evaluate();
    }
}
