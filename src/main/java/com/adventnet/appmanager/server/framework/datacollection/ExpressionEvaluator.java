package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.nms.poll.PolledData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

/*This program is to change the infix expression to post fix
  and evaluate the Expression
*/

public class ExpressionEvaluator {
  /*This function is to convert From infix expression String
    into a Vector containing the StringTokens of the given expression.
    When an operator is read, the operators at the top of the Stack
    with higher or equal precedence are moved to the output before
    the new operator is pushed to the stack.
  */
    public Vector convert_toPostFix(String expression)    {
	Vector postfixForm = new Vector();
	Stack operStack = new Stack();
	// "#" sits at the bottom of the stack with priority 0, so every pop loop stops on it instead
	// of running past the bottom. The "#" appended to the input later drains everything above it.
	operStack.push("#");
	String prevTok = "",token = "";
	boolean unaryFlag = false,firstToken = true;
	boolean operFlag =false,left_Paren = false;
	// Delimiters come back as tokens. Spaces are not delimiters; they are trimmed from each
	// token, and a token made only of spaces is skipped.
	StringTokenizer expr = new StringTokenizer(expression+"#","+-*/^%()<>|:#,",true);
	do{
	    token =  expr.nextToken().trim();
	    if(!token.equals("")){
		if(bi_oper(token)){
		    prevTok = (String)operStack.pop();
		    // A "-" at the start, right after "(", or right after another operator is unary. It is
		    // not pushed; the next operand or parenthesis emits "0 x -" instead, so "-5" gives 0 5
		    // -.
		    if(token.equals("-") && (left_Paren||operFlag|| firstToken)) {
			unaryFlag = true;
			operFlag = left_Paren = false; 
			firstToken = false;
			operStack.push(prevTok); continue;
		    }
		    // This pops while the top has equal or higher priority, which makes equal operators
		    // left-associative: "8-3-2" gives 8 3 - 2 -.
		    while(priority(prevTok)>= priority(token)) {
			postfixForm.addElement(prevTok);
			prevTok=(String)operStack.pop();
		    }
		    operStack.push(prevTok);
		    // A comma only flushes pending operators and never reaches the output or the stack.
		    if(!token.equals(",")) operStack.push(token);
		    operFlag=true;	left_Paren = false; 
		}
		else if(unary_oper(token)){
		    // "sum" is pushed without flushing anything. It leaves the stack only at a later
		    // flush.
		    operStack.push(token);
		    operFlag=false;		    left_Paren = false;
		}
		else if(spl_oper(token)) {
		    prevTok = (String)operStack.pop();
		    while(priority(prevTok) >= priority(token)){
			postfixForm.addElement(prevTok); 
			prevTok = (String)operStack.pop();
		    }
		    operStack.push(prevTok);
		    operStack.push(token);
		    operFlag=false;		    left_Paren = false;
		}
		else if(token.equals("(")) {
		    // A unary minus before "(" emits "0" now and pushes "-" under the "(", so "-(a+b)"
		    // gives 0 a b + -.
		    if(unaryFlag){
			postfixForm.addElement("0");
			operStack.push("-");  unaryFlag = false;
		    }
		    operStack.push(token);
		    operFlag=false; left_Paren = true;
		}
		else if(token.equals(")")) {
		    // This pops up to the matching "(", which is dropped. Parentheses never reach the
		    // output.
		    prevTok=(String)operStack.pop();
		    while(!prevTok.equals("(")) {
			postfixForm.addElement(prevTok) ;
			prevTok=(String)operStack.pop();
		    }
		    operFlag=false;		    left_Paren = false;
		}
		else if(token.equals("#")) {
		    prevTok=(String)operStack.pop();
		    while(!prevTok.equals("#")) {
			postfixForm.addElement(prevTok);
			prevTok=(String)operStack.pop();
		    }
		    operFlag=false;		    left_Paren = false;
		} 	
		else{ 
		    // A unary minus before an operand is written out at once as 0 x -, so it binds tighter
		    // than any binary operator.
		    if(unaryFlag){
			postfixForm.addElement("0");
			postfixForm.addElement(token); 
			postfixForm.addElement("-");
			unaryFlag = false;
		    }else  postfixForm.addElement(token); 
		    operFlag=false;		    left_Paren = false; 
		}
		firstToken = false;
	    }
	}while(!token.equals("#"));
	return postfixForm;
    }
    
  /*
    This is method which will be called for invalid operator
  */
  public void err_msg(String errStr,Object[] args){
    System.out.println(errStr);
  }
  
  /*
    This method is to evaluate a given token is an operator or not
    if it is operator  it will return true, else it will return false.
  */
  private boolean bi_oper(String token)   {
    String validOprTokens="+-*/^%<>|:,";  
    if(validOprTokens.indexOf(token) > -1) 	return true;
    return false; 
  }

  private boolean unary_oper(String token){   
    if(token.equals("sum")) return true; 
    return false;
  }
  private boolean spl_oper(String token){   
    if(token.equals("max")) return true; 
    if(token.equals("min")) return true; 
    return false;
  }

  /**
    To check the token is operator can modify and have a common list all operators and check for all
  */
  public boolean oper(String token)
  {
    if(bi_oper(token)) return true;
    if(spl_oper(token)) return true;
    return false;
  }
  
  /*This method will returns a integer depending on the operator
    sum, max min, < >, ^ | :, * / %, + -, comma
    Parentheses and the end marker # get 0.
    Any other token prints an invalid operator message and gets 0.
   */
  private int priority(String tok){
    if(tok.equals("sum"))	return 7;
    if(tok.equals("max") || tok.equals("min"))	return 6;
    if(tok.equals("<") || tok.equals(">")) return 5;
    if(tok.equals("^") || tok.equals("|") || tok.equals(":")) return 4;
    if(tok.equals("*") || tok.equals("/") || tok.equals("%")) return 3;
    if(tok.equals("+") || tok.equals("-")) return 2;
    if(tok.equals(","))		return 1;
    if(tok.equals(")") || tok.equals("#") || tok.equals("(")) 
      return 0;
    // Unknown tokens print a message and rank 0, like a parenthesis, so pop loops stop at them.
    Object[] args={tok};
    err_msg("{0} is invalid operator symbol",args); return 0;
     
  }
  
  
  /**
     This function is to evaluate a String Expression from 
     WMI-Database using the wmiget.vbs script and will return
     double value for the given String Expression.
     It will take the STring-Expression, WMI-CLASS,
     WMI-CONDITION as Arguments.
     
  */
  public double EvaluateExp(String expression,String wmiClass,String wmiCond,Properties props){
  	double ExpValue=0.0;
        
	ExpValue = EvaluateExp(expression, wmiClass, wmiCond, props,"wmiget.vbs");
    	return ExpValue;
  }
  
  /**
    This function converts the infix String Expression to PostFix,
    evaluates it and will return double value for the given String Expression.
    It will take the String-Expression, WMI-CLASS,
    WMI-CONDITION as Arguments.
    Returns -1 when a variable value could not be retrieved.
  */
  public double EvaluateExp(String expression,String wmiClass,String wmiCond,Properties props,String filename){
    Stack operandStack = new Stack();
    double FinalResult=-1.0;
    Vector ExpPostFix=null;
    Double operandvalue;
    Double op1,op2,result;
    char op;
    String symbol;

    ExpPostFix=  convert_toPostFix(expression);

     String PostFixString = getExpPostFixAsString(ExpPostFix);
    StringTokenizer s= new StringTokenizer(PostFixString);
    ArrayList variableList=new ArrayList();
    variableList=getVariables(ExpPostFix);
    ArrayList NRVariables=new ArrayList();
    NRVariables=getNonRepeatedVariables(variableList);
    ArrayList NRVariableValues=new ArrayList();
    NRVariableValues=getNRVariableValues(NRVariables,wmiClass,wmiCond,props,filename);
    // This returns -1 when a variable value was not retrieved. That includes an expression with no
    // variables at all, because the value list is then empty.
    if(NRVariableValues.size() <= 0 || NRVariableValues.contains(null)) return -1;
    while(s.hasMoreTokens()){
    symbol=s.nextToken();
    // The number check parses as long, so "2.5" is not a number here. Tokens that fail it, other
    // than operators, are looked up as variables.
    if(isNumber(symbol) ){
      operandvalue = Double.parseDouble(symbol);
      operandStack.push(operandvalue);
    }
    // Any token that is neither a number nor an operator is looked up and pushed.
    if(! isNumber(symbol) && ! oper(symbol)){
    // The value list lines up with the names by index. Failed lookups are padded with null.
    int PosOfVariable= NRVariables.indexOf(symbol);
    operandvalue = (Double)NRVariableValues.get(PosOfVariable);
    operandStack.push(operandvalue);
    }
    if(spl_oper(symbol)){
      op2 = ((Double)operandStack.pop()).doubleValue();
      op1 = ((Double)operandStack.pop()).doubleValue();
      result = symbol.equals("max") ? Math.max(op1,op2) : Math.min(op1,op2);
      operandStack.push(result);
    }
    if(isOperator(symbol) ){
      op2 = ((Double)operandStack.pop()).doubleValue();
      op1 = ((Double)operandStack.pop()).doubleValue();
      result=0.0;
      op = symbol.charAt(0);
      // Only + - * / % compute a value. Any other operator token pushes 0.0.
      switch(op){
        case '+' : result = op1+op2;  break;
        case '-' : result = op1-op2;  break;
        case '*' : result = op1*op2;  break;
        case '/' : result = op1/op2;  break;
        case '%' : result = op1%op2;  break;
        }
      operandvalue = new Double(result.doubleValue());
      operandStack.push(operandvalue);      
    }
    }
    // The result is rounded to two decimal places.
    FinalResult = ((Double)operandStack.pop()).doubleValue();
    FinalResult = Math.round(FinalResult*100)/100.0;
    return FinalResult;
  }

/*------------------------------------------------------
    This method is to return a string representation of 
    Postfix expression which was returned by 
    convert_toPostFix.
    It will return a String type and takes a Vector type
    as an argument which is returned by convert_toPostFix
    
----------------------------------------------------------*/
	public String getExpPostFixAsString(Vector expressionPostFix){
	   
    	StringBuilder Str = new StringBuilder();
	      for( int i=0; i<expressionPostFix.size(); i++){
		  	Str.append(expressionPostFix.elementAt(i)+" ");
               	}
    return Str.toString();
  	}
 /* 
  *------------------------------------------------------------
    This function is to iterate thru the Postfix String Expression 
    and get all the variables present in the expression.It
    is returning an ArrayList of variables as Strings.
    It takes Vector type as an parameter which is a postfix expression
    ----------------------------------------------------------------
   */

  public ArrayList getVariables(Vector postFixVect){
    ArrayList variAl=new ArrayList();
    Enumeration enu= postFixVect.elements();
    while (enu.hasMoreElements() ){
    	String ele = (String) enu.nextElement();

    	// Names starting with "$" are left out, so they never reach the value lookup from this
    	// path.
    	if( ! isNumber(ele) && ! oper(ele) && ! ele.startsWith("$") ){
     	 variAl.add(ele);
    	}
  	}
    return variAl;
  }
  /*
   *--------------------------------------------------------------------
    This function is to iterate thru the Given args ArrayList of variables
    and returns ArrayList of Non-Repeated variables.
    This NonRepeated ArrayList of variables is used to get the
    values for the variables without any missing some might repeat.
    So if I get the variable twice while retrieving data from DB,
    I have to use one value since the value is same for the variable which was
    repeated.
  */

  public ArrayList getNonRepeatedVariables(ArrayList varList){
    ArrayList NrVarList = new ArrayList();
    // This keeps first-occurrence order: [a, b, a] gives [a, b]. That order is the index order the
    // values are stored in.
    for(int i=0;i<varList.size();i++){
       String key = (String)varList.get(i);
      if(NrVarList.size()==0)
           NrVarList.add(key);
     else if(!NrVarList.contains(key)){
             NrVarList.add(key);
      }      
    }
	return NrVarList;
    }
    
/*
  *-------------------------------------------------------------
    This function is to get the values for all the attributes(variables)
    that are Non-Repeated attributes (variables).This method takes
    the ArrayList of Non-Repeated attributes as an argument and 
    returns the ArrayList of values for the  corresponding 
    Non-Repeated attributes included in the ArrayList Given as
    args.And returned ArrayList will be in the order in which
    the NonRepeated ArrayList stores the values. 
  ---------------------------------------------------------------
*/
  public ArrayList getNRVariableValues(ArrayList NRVariables,String wmiClass,String wmiCond,Properties props){
	ArrayList varvalues = getNRVariableValues(NRVariables,wmiClass,wmiCond,props,"wmiget.vbs");
  	return varvalues;
  }
			
  public ArrayList getNRVariableValues(ArrayList NRVariables,String wmiClass,String wmiCond,Properties props,String fileName){
    ArrayList VarValueList = new ArrayList();
   for(int j=0;j<NRVariables.size();j++){
     String wmiAttr = (String)NRVariables.get(j);
	if(wmiAttr.equals("$DELTA_TIME")){
	  Vector wmiVect = null;
	  Enumeration pdEnu = wmiVect.elements();
	  PolledData pd = (PolledData)pdEnu.nextElement();
	  long prevtime = pd.getLastTimeValue();
	  long currenttime = System.currentTimeMillis();
	  long deltatime = (currenttime - prevtime)/1000;
	  try{
	      	Double VariableValue = Double.parseDouble(String.valueOf(deltatime));
		VarValueList.add(VariableValue);
	  }catch(Exception e){}
	}
	else{
	  // A value that does not parse as a double is stored as null; the "-" returned for a
	  // missing attribute is one such value. The returned list therefore keeps the length of the
	  // name list.
	  try{
	    Double VariableValue= Double.parseDouble(getValueForAttribute(wmiAttr,wmiClass,wmiCond,props,fileName));
	    VarValueList.add(VariableValue);
	  }catch(Exception e){ VarValueList.add(null); }
	}
      }
  return VarValueList;
}

 /*----------------------------------------------------------------------
   This function is to get the value for  given WMI-Class,Attribute and Condition.
   This method will take WMI-CLASS,Attribute,Condition as Strings and will
   return the Value if is is available or else will return as "-".
    ---------------------------------------------------------------------  
    */
   public String getValueForAttribute(String WmiAttribute,String WmiClass,String WmiCondition,Properties props){

       String attrVal = getValueForAttribute(WmiAttribute, WmiClass, WmiCondition, props, "wmiget.vbs");

       return attrVal;
   }



   public String getValueForAttribute(String WmiAttribute, String WmiClass, String WmiCondition, Properties props, String filename){

   WMIDataCollector wl     = new WMIDataCollector();
   String host = props.getProperty("HostName");  String username = props.getProperty("UserName");
   String password  = props.getProperty("Password");
   String value  = "";
   String wmiquery   = "";
   // cookwmiget.vbs expects the query without the leading "Select"
   if(WmiCondition != null){
       	    if(filename.equals("cookwmiget.vbs")){
	  		  wmiquery   = WmiAttribute+" From "+WmiClass+" Where "+WmiCondition;
		    }else{

		     wmiquery   = "Select "+WmiAttribute+" From "+WmiClass+" Where "+WmiCondition;
		    }
   	 }

	 else{

	  if(filename.equals("cookwmiget.vbs")){
	    wmiquery   = WmiAttribute+" From "+WmiClass;
	    }else{
             wmiquery   = "Select "+WmiAttribute+" From "+WmiClass;
	    }
	}

   Properties output = wl.getData(host,username,password,wmiquery,new Vector(),filename,true);

// The error text is kept only until the next statement, which replaces it with the attribute value
// or "-".
if(output.get("ErrorMsg")!= null ){
         System.out.println("EEEEEEEEEEEEEEEEEeRRRRRRRORRRRRR");
	        value = (String)output.get("ErrorMsg");
	}
	try{
	 // A missing attribute yields "-". This string is not numeric, so callers that parse it drop
	 // it.
	 value = (output.getProperty(WmiAttribute) != null) ? output.getProperty(WmiAttribute) : "-";
	}catch(Exception exc){exc.printStackTrace();}
    return value;
   }

   /**
    * This accepts only integers within long range. Decimals and empty strings count as
    * non-numbers.
    */
   private boolean isNumber(String ele){
     try{
     Long.parseLong(ele);
     return true;
     }catch(NumberFormatException nfe){ return false; }
   }

  /**Same check as bi_oper() in this class.
  */
  private boolean isOperator(String ele){
    String validOprTokens="+-*/^%<>|:,";
    if(validOprTokens.indexOf(ele) > -1)
       return true;
    return false;
  }

  /**
  Checks whether the WMI Class , condition combination has any
  *resources before running the scripts. Returns "yes" or "no".
  *
  */
 public String confirmAvailability(String wmiClass,String wmiCond,Properties props){
  String host = props.getProperty("HostName");
  String username = props.getProperty("UserName");
  String password  = props.getProperty("Password");
   String key = "Name";
   // Only the "Name" attribute is queried, and the condition is always appended, even when null.
   String wmiquery = "select "+key+" from "+wmiClass+" where "+wmiCond;
  WMIDataCollector wl     = new WMIDataCollector();
  Properties output = wl.getData(host,username,password,wmiquery,new Vector(),"wmiget.vbs");
  // The answer is "yes" when any "Name" value comes back and "no" otherwise.
  String value = (output.getProperty(key) != null ) ? "yes" : "no";
  return value;

 }

  public void main(String[] args){
   Properties props = new Properties();
     props.setProperty("HostName",args[0]); props.setProperty("UserName",args[1]);
     props.setProperty("Password",args[2]);
   String Expr=null; String wmiClass=null; String wmiCond=null;
    try{
     System.out.println("Enter the Expression Here:");
     BufferedReader br= new BufferedReader(new InputStreamReader(System.in));
     Expr=br.readLine();
     System.out.println("Enter the WMI-CLASS Here:");
     BufferedReader br1= new BufferedReader(new InputStreamReader(System.in));
     wmiClass=br1.readLine();
     System.out.println("Enter the WMI-Condition Here:");
     BufferedReader br2= new BufferedReader(new InputStreamReader(System.in));
     wmiCond=br2.readLine();
     }catch(Exception e){
     System.out.println("Error:"+e);
     }
    ExpressionEvaluator ee = new ExpressionEvaluator();
    Vector pf = ee.convert_toPostFix(Expr);
    String pfString=getExpPostFixAsString(pf);
    System.out.println("Post fix form "+pfString);
    double val = ee.EvaluateExp(Expr,wmiClass,wmiCond,props);
    System.out.println("value of"+Expr+"="+val);
  }


}
