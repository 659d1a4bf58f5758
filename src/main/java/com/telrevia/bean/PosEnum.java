/*
 * Each constant overrides getTips with a fixed prompt. PICKGOODS also fills its "%s" template, so
 * PICKGOODS.getTips("tea") puts tea inside the brackets.
 */
package com.telrevia.bean;

public enum PosEnum{
            /**
              POS机扫描时的所名提示
         */
	CASHIER(){
		@Override
		public String getTips() {
			return "进入收银状态";
		}
	},PICKGOODS(){
		@Override
		public String getTips() {
			return "选择商品 :【%s】";
		}
		public String getTips(String msg) {
			return String.format(getTips(), msg);
		}
	}, 
	REJECT() {
		@Override
		public String getTips() {
			return "退货";
		}
	},
      INIT() {
          @Override
          public String getTips() {
              return "欢迎使用示例POS系统!";
          }
      },
      ;
   /**
    * The base versions return null for any constant that does not override them, so
    * CASHIER.getTips("x") is null.
    */
   public String getTips(){
	   return null;
   }

    public String getTips(String msg){
        return null;
    }
  
}
