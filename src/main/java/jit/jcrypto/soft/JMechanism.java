package jit.jcrypto.soft;

import jit.jcrypto.Mechanism;

/**
 * used to inplement the mechanism in jcrypto and jit software package 
 *
 */
public class JMechanism extends Mechanism{
    
    /**
     * Only the mechanism type is given, so the parameter is set to null and getParam returns null.
     */
    public JMechanism(int _mType){
    	super(_mType);
        mechanismParam = null;
    }

    public JMechanism(int _mType, Object _param){
        super(_mType, _param);
    }

    public int getMechanismType(){
    	return this.mechanismType;
    }
    
    public Object getParam(){
        return this.mechanismParam;
    }

}
