/*
 * Keeps a high-score table of rows groups with cols entries each, both in memory and in the
 * "TetrisScore" record store, and keeps one sound flag in the "SoundSetting" store. Each entry is
 * saved as a "name&score" record whose id is group*cols + slot + 1, and the store is filled with
 * "none&0" entries when empty. load fills the scores and names arrays from the store, and addScore
 * replaces the lowest in-memory entry of a group and writes it back. Both then call sortIndex so
 * that order ranks each group by score.
 */
import javax.microedition.rms.RecordStore;

/**
 * 排行榜成绩类
 */
public final class ScoreStore{
	private RecordStore store;
    private int rows , cols ;
    public boolean firstRun = false;
    
	public int [][] scores ;
	public String[][] names ;
    /**
     * order[p][k] is the slot in group p that holds the k-th highest score, so order[p][0] is the
     * top entry.
     */
    public int[][] order;
    /**
     * Set by addScore when the last score it was given made it into the table.
     */
    boolean inserted = false;

    
    public ScoreStore(){
        //缺省存储两组结果
        rows = 2;
        //默认是5个
        cols = 5;
        scores = new int[rows][cols];
        order = new int [rows][cols];
        names = new String [rows][cols];
    }
    
    /**
     * Allocates the arrays for r groups of c scores.
     */
    public ScoreStore(int r, int c){
        rows = r;
        cols = c;
        scores = new int[rows][cols];
        order = new int [rows][cols];
        names = new String [rows][cols];
    }
    

    /**
     * Returns the replaced slot (0..cols-1), or -1 when the score did not qualify or the store
     * failed before writing. It compares against the in-memory arrays, so load should fill them
     * first.
     */
    public final int addScore(int id, String name, int newscore) { 
    	System.out.println("addRecord!!!!!!!!");
        int pos = 0;
        inserted = false;
        pos = -1;
        RecordStore store = null;
        
        try {
            //找到指定的名字RecordStore.openRecordStore查到，或者创建一个.
        	store = RecordStore.openRecordStore("TetrisScore",true);
            int num = store.getNumRecords();
        	//记录为空时，用默认记录初始化
        	if(num == 0){
            	String none = "none&0";
            	byte []data = none.getBytes();
            	for(int i = 0;i<rows*cols;i++){
            		store.addRecord(data,0,data.length);
            	}
            }
            // 找到分数最低的位置
        	int minPos = 0;
            int wscore = -1;
            // Finds the lowest score. The >= test means that on a tie the last such slot wins, so
            // with {5,3,3} minPos ends at 2.
            for (int j = 0; j < cols; j++) {
                if (wscore==-1){
                    wscore = scores[id][j]; 
                    minPos = j;
                }
                else if (wscore >= scores[id][j]) {
                    wscore = scores[id][j]; 
                    minPos = j;
                }
            }
            //判断新分数是否能进入排行榜
            for (int j = 0; j < cols; j++) 
                if (newscore == scores[id][j]) continue; 
                else if (newscore > scores[id][j]){ inserted = true; break;}
            // 写入新分数
            if( inserted ){
                scores[id][minPos] = newscore;
                names[id][minPos] = name;
                String record = name+"&" + newscore;
                byte [] datas = record.getBytes();
                // Record ids start at 1, so group 1, slot 4 with cols 5 is record 10.
                store.setRecord(id*cols + minPos + 1,datas,0,datas.length);
                pos = minPos;
            }
            else{
            	pos = -1;
            }
            store.closeRecordStore();
            sortIndex();
            return pos;     
        } catch (Exception exception){
            System.out.println("!addRecord: false "+exception.getMessage());
        };
        return pos;
    }
    
    public final void load() {
        try {
        	store = RecordStore.openRecordStore("TetrisScore",true);
            int num = store.getNumRecords();
            // On an empty store, firstRun is set and the rows*cols default records are written
            // before they are read back.
            if(num == 0){
            	firstRun = true;
            	String none = "none&0";
            	byte []data = none.getBytes();
            	for(int i = 0;i<rows*cols;i++)
            		store.addRecord(data,0,data.length);
            }
            for (int p = 0; p < rows; p++)
                for (int q = 0; q < cols; q++) {
                    StringBuffer buffer = new StringBuffer("");
                    buffer.append(new String(store.getRecord(p*cols + q + 1)));
                    String[] stg = split(buffer.toString(), '&');
                    // A record without '&' is read as the score itself, and the name is left as it was.
                    if( stg.length < 2 ) 
                        scores[p][q] = Integer.parseInt(stg[0]);
                    else{
                    	names[p][q] = stg[0];
                        scores[p][q] = Integer.parseInt(stg[1]);
                    }
                }          
            store.closeRecordStore(); 
            store=null;
            sortIndex();
        }catch(Exception e){
        	System.out.println("setRecord Fail:"+e.getMessage());
        }
    }
    
    /**
     * Bubble-sorts each group's slot indices by score, highest first. The strict < keeps equal
     * scores in slot order, so {10,40,20} gives order {1,2,0}.
     */
    final void sortIndex(){
        int ptmp = 0;
        int key = 0;
        for( int p = 0; p < rows; p++)
            for (int q = 0; q < cols; q++) order[p][q] = q;

        for( int p = 0; p < rows; p++ ){
            for (int j = cols - 1; j >= 1; j--){
                for (int i = 0; i < j; i++) {
                    if (scores[p][order[p][i]] < scores[p][order[p][i+1]]) { 
                        ptmp = order[p][i+1]; 
                        order[p][i+1] = order[p][i]; 
                        order[p][i] = ptmp;
                    }
                }
            }
        }
    }
    
    /*
     * 返回每组记录的个数
     */
    public final int getCols(){
    	return cols;
    }
    
    /**
     * Splits sp at every ch into one more piece than there are ch characters. For example, "a&b"
     * gives {"a","b"}, "abc" gives {"abc"}, and "a&" gives {"a",""}.
     */
    public static final String[] split(String sp, char ch){
        int count, j, k, i = 0; //用ch对原字符串进行分解所得的块数。
        for (count = 0; i < sp.length();) {
            if (sp.charAt(i++) == ch) count++; 
        }
        count++;
        String[] strResult = new String[count];
        for (i = j = k = 0; i < sp.length();i++) {
            if (sp.charAt(i) == ch ) {
                strResult[k++] = sp.substring(j, i);
                j = i + 1;
            }
        }
        strResult[k]=sp.substring(j);
        return strResult;
    }
    
    /**
     * Stores "0" when b is true and "1" otherwise in record 1, and creates that record first if
     * the store is empty.
     */
    public static final void saveSoundSetting(boolean b){
        try {
            RecordStore rs;
            String s=b?"0":"1";
            rs = RecordStore.openRecordStore("SoundSetting", true);
            if(rs.getNumRecords()<1){
                //notExist
                byte[] bb = s.getBytes();
                rs.addRecord(bb, 0, bb.length);
            }
            byte[] bb = s.getBytes();
            rs.setRecord(1, bb, 0, bb.length);
            rs.closeRecordStore();
        } catch (Exception ex) {
            System.out.println("save soundSetting err: "+ex.toString());
        }
    }
    /**
     * Returns true when record 1 holds "0". A missing record is created as "0", and any exception
     * also yields true.
     */
    public static final boolean loadSoundSetting(){
        try {
            String s="0";
            RecordStore rs = RecordStore.openRecordStore("SoundSetting", true);
            if(rs.getNumRecords()<1){
                //notExist
                byte[] bb = s.getBytes();
                rs.addRecord(bb, 0, bb.length);
            }
            byte[] bb = rs.getRecord(1);
            s = new String(bb);
            rs.closeRecordStore();
            return s.equals("0");
        } catch (Exception ex) {
            System.out.println("load soundSetting err: "+ex.toString());
            System.out.println("broken soundSetting Record, using presumption. ");
            return true;
        }
    }
}
