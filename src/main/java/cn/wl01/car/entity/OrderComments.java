/*
 * Groups two OrderComment records of one order, stored under V2S and S2V, and adds no logic beyond
 * accessors. Each record carries comment text with its author and time, a reply with its author
 * and time, and a score with its name. Either side may be null when it was never set.
 */
package cn.wl01.car.entity;

public class OrderComments {
    /**
     * The field names V2S and S2V are what reflection-based JSON mapping would match; the setters
     * take lowercase parameters but write these same fields.
     */
    private OrderComment V2S;
    private OrderComment S2V;

    public OrderComment getV2S() {
        return V2S;
    }

    public void setV2S(OrderComment v2s) {
        V2S = v2s;
    }

    public OrderComment getS2V() {
        return S2V;
    }

    public void setS2V(OrderComment s2v) {
        S2V = s2v;
    }

    /**
     * Non-static inner class, so creating an instance needs an enclosing OrderComments; code that
     * builds one directly must write outer.new OrderComment().
     */
    public class OrderComment {

        /**
         * id and ord are ints while no is a string; they are separate identifiers kept side by
         * side.
         */
        private int id;
        private int ord;
        private String no;
        private String cmt_user;
        private String cxt;
        private String cmt_time;
        private String rep_user;
        private String name;
        private String rep;
        private String rep_time;
        private String score_name;
        /**
         * score is an int defaulting to 0, while score_name holds its text label separately.
         */
        private int score;

        public String getRep() {
            return rep;
        }

        public void setRep(String rep) {
            this.rep = rep;
        }

        public String getRep_time() {
            return rep_time;
        }

        public void setRep_time(String rep_time) {
            this.rep_time = rep_time;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getOrd() {
            return ord;
        }

        public void setOrd(int ord) {
            this.ord = ord;
        }

        public String getNo() {
            return no;
        }

        public void setNo(String no) {
            this.no = no;
        }

        public String getCmt_user() {
            return cmt_user;
        }

        public void setCmt_user(String cmt_user) {
            this.cmt_user = cmt_user;
        }

        public String getCxt() {
            return cxt;
        }

        public void setCxt(String cxt) {
            this.cxt = cxt;
        }

        public String getCmt_time() {
            return cmt_time;
        }

        public void setCmt_time(String cmt_time) {
            this.cmt_time = cmt_time;
        }

        public String getRep_user() {
            return rep_user;
        }

        public void setRep_user(String rep_user) {
            this.rep_user = rep_user;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getScore_name() {
            return score_name;
        }

        public void setScore_name(String score_name) {
            this.score_name = score_name;
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }
    }
}
